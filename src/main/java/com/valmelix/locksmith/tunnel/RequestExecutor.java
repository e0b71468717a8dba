package com.valmelix.locksmith.tunnel;

import com.valmelix.logger.Logger;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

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
}
