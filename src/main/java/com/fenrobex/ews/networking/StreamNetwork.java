/*
 * Runs one request on the stack and turns its status into a result. A success body stays open for
 * the request's parser to read. Any other answer is closed first, so a pooled stack can reclaim
 * its client. Failure responses carry the headers but an empty body.
 */
package com.fenrobex.ews.networking;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collections;

/**
 * Performs a request without reading the body: a 2xx answer comes back as an ISNetworkResponse
 * holding the open stream. 401 and 403 become AuthFailureError, other statuses ServerError.
 */
public class StreamNetwork implements Network {

    private final BaseHttpStack mStack;

    public StreamNetwork(BaseHttpStack stack) {
        mStack = stack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        HttpResponse response;
        try {
            // IOExceptions from the stack become NetworkError; an AuthFailureError from the stack
            // passes through unchanged.
            response = mStack.executeRequest(request, Collections.<String, String>emptyMap());
        } catch (IOException e) {
            throw new NetworkError(e);
        }
        int status = response.getStatusCode();
        // Example: 200 or 204 gives an ISNetworkResponse, 401 or 403 gives an AuthFailureError,
        // and 302 or 500 gives a ServerError.
        if (status >= 200 && status < 300) {
            return new ISNetworkResponse(status, response.getContent(), response.getHeaders());
        }
        // With NTLMStack, this close is what returns the client to the pool.
        close(response.getContent());
        NetworkResponse failed = new NetworkResponse(status, new byte[0], false, 0, response.getHeaders());
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
            throw new AuthFailureError(failed);
        }
        throw new ServerError(failed);
    }

    private static void close(InputStream in) {
        // A bodyless answer has no content stream.
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
                // the failure is reported by the status already
            }
        }
    }
}
