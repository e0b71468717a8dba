package com.valmelix.locksmith.tunnel;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * The wrapper's hook for Apache HttpClient calls, which would send a request through the tunnel
 * when the gateway has a rule for its host. No gateway is part of this build (RequestExecutor
 * knows no tunneling rule), so the request goes direct.
 */
public final class b {

    private b() {
    }

    public static HttpResponse a(HttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public static HttpResponse a(HttpClient client, HttpUriRequest request, HttpContext context) throws IOException {
        return client.execute(request, context);
    }
}
