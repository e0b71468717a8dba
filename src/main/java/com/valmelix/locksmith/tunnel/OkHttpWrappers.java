/*
 * Sends OkHttp requests over a tunnel route when one matches the URL, and otherwise as plain
 * calls. newTunnelCall looks up a route and, on a match, rewrites the URL, appends the route's
 * headers and gives a cloned client the route's SSL socket factory and hostname verifier. FPCall
 * wraps a request so the client's interceptors still run, but an added interceptor ends the chain
 * by handing off to doCall. doCall sends each hop through newTunnelCall on a client that never
 * follows redirects itself, and handles 401, 407 and redirect responses by looping on the
 * follow-up request. Each FPCall can be run only once, by execute or by enqueue.
 */
package com.valmelix.locksmith.tunnel;

import static java.net.HttpURLConnection.HTTP_MOVED_PERM;
import static java.net.HttpURLConnection.HTTP_MOVED_TEMP;
import static java.net.HttpURLConnection.HTTP_MULT_CHOICE;
import static java.net.HttpURLConnection.HTTP_PROXY_AUTH;
import static java.net.HttpURLConnection.HTTP_SEE_OTHER;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;

import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.http.HttpMethod;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

public final class OkHttpWrappers {

    /**
     * Call that follows redirects and authentication challenges itself, so that every
     * follow-up request is sent through {@link OkHttpWrappers#newTunnelCall}.
     */
    public static class FPCall {
        /**
         * 308 and 307 have no HttpURLConnection constants; doCall follows them only for GET and
         * HEAD.
         */
        private static final int HTTP_PERM_REDIRECT = 308;
        private static final int HTTP_TEMP_REDIRECT = 307;
        /**
         * The 30th follow-up is still sent; the 31st throws ProtocolException before it goes out.
         */
        private static final int MAX_FOLLOW_UPS = 30;

        /**
         * Every hop is sent with redirects off, so the loop in doCall decides whether to follow,
         * not OkHttp.
         */
        private OkHttpClient noRedir;
        /**
         * Keeps the caller's redirect, proxy and authenticator settings, which doCall reads on
         * each hop.
         */
        private OkHttpClient orig;
        private Call underlying;
        /**
         * Volatile because doCall sets it on the thread running the call while cancel may read it
         * from another.
         */
        private volatile Call hop;
        private boolean executed;
        /**
         * Stays null for execute, so an IOException then propagates out of the interceptor.
         */
        private Callback origCallback;
        /**
         * Set once the interceptor has reported a failure itself, so the wrapper callback in
         * enqueue does not report it again.
         */
        private boolean usedCallback;

        protected FPCall(OkHttpClient client, Request request) {
            noRedir = client.clone();
            noRedir.setFollowRedirects(false);
            orig = client.clone();
            // Route the request through doCall while the client's own interceptors still run.
            orig.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    try {
                        // chain.proceed is never called, so the response doCall builds after all
                        // its hops is what the call returns.
                        return doCall(request);
                    } catch (IOException e) {
                        // In enqueue mode the failure goes straight to the caller's callback and
                        // null is returned.
                        if (origCallback != null) {
                            usedCallback = true;
                            origCallback.onFailure(request, e);
                            return null;
                        }

                        throw e;
                    }
                }
            });
            underlying = orig.newCall(request);
        }

        public void cancel() {
            underlying.cancel();
            // Read once so the null check and cancel act on the same hop even if doCall replaces
            // it meanwhile.
            Call h = hop;
            if (h != null) h.cancel();
        }

        public void enqueue(final Callback c) {
            synchronized (this) {
                // Whichever of execute or enqueue ran first, any later run of this FPCall throws.
                if (executed) {
                    throw new IllegalStateException("Already Executed");
                }
                executed = true;
            }

            // Stored before underlying.enqueue, so the interceptor on the dispatcher thread
            // already sees it.
            origCallback = c;
            underlying.enqueue(new Callback() {
                @Override
                public void onResponse(Response response) throws IOException {
                    if (!usedCallback) {
                        origCallback.onResponse(response);
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    if (!usedCallback) {
                        origCallback.onFailure(request, e);
                    }
                }
            });
        }

        public Response execute() throws IOException {
            synchronized (this) {
                if (executed) {
                    throw new IllegalStateException("Already Executed");
                }
                executed = true;
            }

            return underlying.execute();
        }

        public boolean isCanceled() {
            return underlying.isCanceled();
        }

        private static boolean sameConnection(Request request, HttpUrl followUp) {
            HttpUrl url = request.httpUrl();
            return url.host().equals(followUp.host())
                    && url.port() == followUp.port()
                    && url.scheme().equals(followUp.scheme());
        }

        /**
         * Returns the first response that needs no follow-up, body still open; bodies of followed
         * responses are closed.
         */
        private Response doCall(Request request) throws IOException {
            int followUpCount = 0;
            while (true) {
                Call call = newTunnelCall(noRedir, request);
                // The hop is published before the cancellation check, so a cancel that came
                // earlier, or between these two lines, still stops it.
                hop = call;
                if (underlying.isCanceled()) call.cancel();
                Response response = call.execute();
                int responseCode = response.code();

                Request followUp;
                Proxy selectedProxy = orig.getProxy();
                switch (responseCode) {
                    case HTTP_PROXY_AUTH:
                        // 407 without a proxy is returned as is, with a non-HTTP proxy it is an
                        // error, and with an HTTP proxy it falls through to the authenticator
                        // branch.
                        if (selectedProxy == null) return response;
                        if (selectedProxy.type() != Proxy.Type.HTTP) {
                            throw new ProtocolException("Received HTTP_PROXY_AUTH "
                                    + "(407) code while not using proxy");
                        }
                    // Shared by 401 and 407; responseCode chooses authenticateProxy or
                    // authenticate, and a null result ends the loop below.
                    case HTTP_UNAUTHORIZED:
                        Authenticator authenticator = orig.getAuthenticator();
                        if (authenticator == null) return response;
                        if (responseCode == HTTP_PROXY_AUTH) {
                            followUp = authenticator.authenticateProxy(selectedProxy, response);
                        } else {
                            followUp = authenticator.authenticate(selectedProxy, response);
                        }
                        break;

                    case HTTP_PERM_REDIRECT:
                    case HTTP_TEMP_REDIRECT:
                        // "If the 307 or 308 status code is received in response to a request other
                        // than GET or HEAD, the user agent MUST NOT automatically redirect the
                        // request"
                        if (!request.method().equals("GET") && !request.method().equals("HEAD")) {
                            return response;
                        }
                    case HTTP_MULT_CHOICE:
                    case HTTP_MOVED_PERM:
                    case HTTP_MOVED_TEMP:
                    case HTTP_SEE_OTHER:
                        // Does the client allow redirects?
                        if (!orig.getFollowRedirects()) return response;

                        String location = response.header("Location");
                        if (location == null) return response;
                        // A relative Location resolves against the current URL; one that can't be
                        // parsed gives null.
                        HttpUrl url = request.httpUrl().resolve(location);
                        if (url == null) return response;

                        // Only follow redirects to another scheme if SSL redirects are allowed.
                        boolean sameScheme = url.scheme().equals(request.httpUrl().scheme());
                        // For example, https to http is followed only when SSL redirects are
                        // allowed on the client.
                        if (!sameScheme && !orig.getFollowSslRedirects()) return response;

                        // Most redirects don't include a request body.
                        Request.Builder requestBuilder = request.newBuilder();
                        // A body-carrying method such as POST becomes a bodiless GET with its body
                        // headers dropped; GET and HEAD keep their method.
                        if (HttpMethod.permitsRequestBody(request.method())) {
                            requestBuilder.method("GET", null);
                            requestBuilder.removeHeader("Transfer-Encoding");
                            requestBuilder.removeHeader("Content-Length");
                            requestBuilder.removeHeader("Content-Type");
                        }

                        // When redirecting across hosts, drop all authentication headers. This
                        // is potentially annoying to the application layer since they have no
                        // way to retain them.
                        if (!sameConnection(request, url)) {
                            requestBuilder.removeHeader("Authorization");
                        }

                        followUp = requestBuilder.url(url).build();
                        break;

                    default:
                        return response;
                }

                // Only the authenticator branch can leave followUp null, when the authenticator
                // declines.
                if (followUp == null) return response;

                // Only the last response's body is left open for the caller.
                response.body().close();

                if (++followUpCount > MAX_FOLLOW_UPS) {
                    throw new ProtocolException("Too many follow-up requests: " + followUpCount);
                }

                // Later hops resolve Location and compare connections against this follow-up, not
                // the first request.
                request = followUp;
            }
        }
    }

    private OkHttpWrappers() {
    }

    //==============================================================================================
    // Public Static Methods
    //==============================================================================================

    public static boolean isEnabled() {
        return false;
    }

    public static FPCall newCall(OkHttpClient client, Request request) {
        return new FPCall(client, request);
    }

    public static Call newTunnelCall(OkHttpClient client, Request request) throws IOException {
        URL url = request.url();

        // Null means no tunnel route covers this URL, so the request goes out unchanged on the
        // given client.
        RequestExecutor.RouteTable.RouteLookup lookup = RequestExecutor.resolveRoute(url);
        if (lookup == null) {
            return client.newCall(request);
        }

        //==========================================================================================
        // We have set up lookups to do a tunnel connection.
        //==========================================================================================

        RequestExecutor.Route route = new RequestExecutor.Route(url, lookup);
        Request.Builder builder = request.newBuilder();
        builder.url(route.url);

        // addHeader appends, so a route header whose name is already present is sent alongside the
        // existing one.
        for (Map.Entry<String, String> e : route.headers.entrySet()) {
            builder.addHeader(e.getKey(), e.getValue());
        }

        // Changes go on a clone, so the caller's client keeps its own SSL socket factory and
        // hostname verifier.
        OkHttpClient tClient = client.clone();

        tClient.setSslSocketFactory(route.socketFactory);
        tClient.setHostnameVerifier(route.hostnameVerifier);
        return tClient.newCall(builder.build());
    }
}
