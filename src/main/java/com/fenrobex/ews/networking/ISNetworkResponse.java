package com.fenrobex.ews.networking;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;

import java.io.InputStream;
import java.util.List;

/**
 * A response whose body is still on the wire: {@link #data} hides the byte array and must be
 * closed by whoever reads it.
 */
public class ISNetworkResponse extends NetworkResponse {

    public final InputStream data;

    public ISNetworkResponse(int statusCode, InputStream data, List<Header> headers) {
        super(statusCode, new byte[0], false, 0, headers);
        this.data = data;
    }
}
