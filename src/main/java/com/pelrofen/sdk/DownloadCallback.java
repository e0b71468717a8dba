/*
 * Copies the HTTP response body into a caller-supplied OutputStream in 1 KB chunks. It always
 * closes that stream, so the caller hands over ownership.
 */
package com.pelrofen.sdk;

import com.valmelix.logger.Logger;
import com.pelrofen.idcard.HttpSdk;
import com.pelrofen.idcard.SdkException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.HttpsURLConnection;

class DownloadCallback extends HttpSdk.HttpCallback {
    private final OutputStream out;
    final BCRSDK sdk;

    DownloadCallback(BCRSDK sdk, OutputStream out) {
        super();
        this.sdk = sdk;
        this.out = out;
    }

    @Override
    public void onResponseOk(HttpsURLConnection conn, int responseCode) throws SdkException {
        try (InputStream in = conn.getInputStream()) {
            int len;
            byte[] buf = new byte[1024];
            while ((len = in.read(buf)) != -1) {
                this.out.write(buf, 0, len);
            }
        } catch (IOException e) {
            Logger.printStackTrace(e);
            // Read or write failures become SdkException code -201.
            throw new SdkException(-201, e);
        }
        finally {
            // Closed even on failure, so the file writer opened by UpdateCheckTask is released
            // whether or not the download completed.
            try {
                this.out.close();
            } catch (IOException e) {
                Logger.printStackTrace(e);
            }
        }
    }
}
