package com.valmelix.locksmith.tunnel;

import com.valmelix.logger.Logger;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens the app's network connections. The wrapper's tunnel runs through the Secure Apps
 * Manager's gateway, which is not part of this build: connections go direct, and no host has a
 * tunneling rule or a gateway certificate.
 */
public final class RequestExecutor {

    private static final String TAG = "RequestExecutor";

    private RequestExecutor() {
    }

    /** Called once the app holds its key. */
    public static void start() {
        Logger.i(TAG, "started: direct connections, no tunnel");
    }

    public static URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }

    /** The tunneling rule for host:port, or null: the connection goes direct. */
    public static HashMap<String, String> getTcpTunnelingRuleInfo(String host, int port, boolean isTunnelingEnabled) {
        return null;
    }

    public static String getSentryQueryParams(String options) {
        return null;
    }

    public static byte[] getSentryCert(long servicesFlags) {
        return null;
    }

    public static HashMap<String, byte[]> getInnerTunnelCertInfo(String hostAndPort) {
        return null;
    }

    /** Whether a connection to the URL goes through the tunnel: no host has a rule here. */
    public static boolean shouldTunnel(String url) {
        return false;
    }

    /** Whether the gateway of the tunnel trusts the server's certificate: there is no gateway. */
    public static boolean isCertificateTrusted(long tunnelHandle, X509Certificate certificate) {
        return false;
    }

    /** The tunnel route for the URL, or null: the connection goes direct. */
    public static RouteTable.RouteLookup resolveRoute(URL url) {
        return null;
    }

    public static final class RouteTable {
        /** A tunneling rule that matched a URL: where the request goes and how. */
        public static final class RouteLookup {
            final URL url;
            final Map<String, String> headers;
            final SSLSocketFactory socketFactory;
            final HostnameVerifier hostnameVerifier;

            RouteLookup(URL url, Map<String, String> headers, SSLSocketFactory socketFactory, HostnameVerifier hostnameVerifier) {
                this.url = url;
                this.headers = headers;
                this.socketFactory = socketFactory;
                this.hostnameVerifier = hostnameVerifier;
            }
        }
    }

    /** The way of one request through the tunnel. */
    public static final class Route {
        public final URL url;
        public final Map<String, String> headers;
        public final SSLSocketFactory socketFactory;
        public final HostnameVerifier hostnameVerifier;

        public Route(URL requested, RouteTable.RouteLookup lookup) {
            url = lookup.url;
            headers = lookup.headers;
            socketFactory = lookup.socketFactory;
            hostnameVerifier = lookup.hostnameVerifier;
        }
    }
}
