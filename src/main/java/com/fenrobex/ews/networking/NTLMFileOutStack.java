package com.fenrobex.ews.networking;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.fenrobex.ews.HttpClientPool;
import com.lormevio.notate.repository.filesystem.IFileSystemRepository;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The NTLM stack for requests that carry a file: a JaxbFileOutRequest's body is written with the
 * file's base64 in place of its placeholder.
 */
public class NTLMFileOutStack extends NTLMStack {

    public NTLMFileOutStack(HttpClientPool pool, IFileSystemRepository fileSystemRepository) {
        super(pool, fileSystemRepository);
    }

    @Override
    protected byte[] getBody(Request<?> request) throws IOException, AuthFailureError {
        if (!(request instanceof JaxbFileOutRequest)) {
            return super.getBody(request);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ((JaxbFileOutRequest<?>) request).writeBody(out, mFileSystemRepository);
        return out.toByteArray();
    }
}
