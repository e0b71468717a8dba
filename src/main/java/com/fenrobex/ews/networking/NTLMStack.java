/*
 * Carries out each Volley request over a client borrowed from HttpClientPool. executeRequest
 * copies the headers, sets the body from getBody and executes the request. When the answer has a
 * body, the client stays lent inside ReturningStream until that stream is closed. When it has
 * none, or a step fails, the client goes back to the pool before the method returns. Every request
 * is sent as a POST, whatever its Volley method.
 */
package com.fenrobex.ews.networking;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.fenrobex.ews.HttpClientPool;
import com.lormevio.notate.repository.filesystem.IFileSystemRepository;
import com.lormevio.notate.service.http.IHttpClient;
import com.lormevio.notate.service.http.IHttpEntity;
import com.lormevio.notate.service.http.IHttpPost;
import com.lormevio.notate.service.http.IHttpResponse;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends Volley requests as POSTs through a pooled IHttpClient, whose auth schemes (NTLM, Basic,
 * Negotiate) answer the server's challenges. The client goes back to the pool when the answer's
 * body is closed.
 */
public class NTLMStack extends BaseHttpStack {

    protected final HttpClientPool mPool;
    protected final IFileSystemRepository mFileSystemRepository;

    public NTLMStack(HttpClientPool pool, IFileSystemRepository fileSystemRepository) {
        mPool = pool;
        mFileSystemRepository = fileSystemRepository;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        final IHttpClient client;
        try {
            // Blocks while every pooled client is lent out; an interrupt surfaces as
            // InterruptedIOException, so the caller sees an IOException.
            client = mPool.take();
        } catch (InterruptedException e) {
            throw new InterruptedIOException("Interrupted while waiting for an HTTP client");
        }
        // Stays false on every path except the one that hands the client to ReturningStream, so
        // the finally block returns the client on exceptions and bodyless answers alike.
        boolean lent = false;
        try {
            IHttpPost post = client.createPostRequest(request.getUrl());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                post.setHeader(header.getKey(), header.getValue());
            }
            for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
                post.setHeader(header.getKey(), header.getValue());
            }
            // Set after both header maps, so it is the last value given for Content-Type.
            post.setHeader("Content-Type", request.getBodyContentType());
            post.setEntity(client.createEntity(getBody(request)));
            IHttpResponse response = client.execute(post);

            List<Header> headers = new ArrayList<>();
            int contentLength = -1;
            for (org.apache.http.Header h : response.getAllHeaders()) {
                headers.add(new Header(h.getName(), h.getValue()));
                if ("Content-Length".equalsIgnoreCase(h.getName())) {
                    // A value that is not a number throws NumberFormatException out of this
                    // method, and the finally block still returns the client. Without the header
                    // the length stays -1.
                    contentLength = Integer.parseInt(h.getValue().trim());
                }
            }
            int status = response.getStatusLine().getStatusCode();
            IHttpEntity entity = response.getEntity();
            if (entity == null) {
                return new HttpResponse(status, headers);
            }
            // The constructor calls entity.getContent() before lent is set, so if that call
            // throws, the client still goes back to the pool.
            ReturningStream body = new ReturningStream(entity, client);
            lent = true;
            return new HttpResponse(status, headers, contentLength, body);
        } finally {
            if (!lent) {
                mPool.put(client);
            }
        }
    }

    /**
     * The bytes to send; the file-out stack writes its file into them.
     */
    protected byte[] getBody(Request<?> request) throws IOException, AuthFailureError {
        return request.getBody();
    }

    /**
     * The answer's body; closing it releases the connection and hands the client back once.
     */
    private class ReturningStream extends FilterInputStream {
        private final IHttpEntity mEntity;
        private final IHttpClient mClient;
        /**
         * Keeps a second close from putting the same client into the pool twice, where two
         * requests could then take it at once.
         */
        private boolean mClosed;

        ReturningStream(IHttpEntity entity, IHttpClient client) throws IOException {
            super(entity.getContent());
            mEntity = entity;
            mClient = client;
        }

        @Override
        public void close() throws IOException {
            if (mClosed) {
                return;
            }
            mClosed = true;
            try {
                // Lets the client finish the exchange; the finally block closes the stream and
                // returns the client even when this call fails.
                mEntity.consumeContent();
            } finally {
                super.close();
                mPool.put(mClient);
            }
        }
    }
}
