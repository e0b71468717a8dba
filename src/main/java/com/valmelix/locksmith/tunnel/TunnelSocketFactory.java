package com.valmelix.locksmith.tunnel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import com.valmelix.locksmith.AppConfig;
import com.valmelix.logger.Logger;

/**
 * The {@link TunnelSocketFactory} is a {@link javax.net.ssl.SSLSocketFactory} which
 * establishes secured connections through the OpenSSL wrapper.
 *
 * The certificate that the server sent is checked against the tunnel.  If it is
 * not trusted, a certificate error is thrown up to the application layer.
 */
public class TunnelSocketFactory extends SSLSocketFactory {

    private static final String TAG = "c";

    protected com.mobileiron.opensslwrapper.SSLSocketFactory socketFactory;

    protected long tunnelHandle;

    /**
     * Sole Constructor for this {@link TunnelSocketFactory}.  This will construct
     * a factory in order to create a secured tunnel.
     *
     * @param clientCert The byte array Client certificate to use to setup mutual authentication
     * @param certPassword The password to use to extract the client certificate
     * @param tunnelHandle The tunnel handle to of the SSL channel that we are connecting with.
     */
    public TunnelSocketFactory(byte[] clientCert, String certPassword, long tunnelHandle) {
        TunnelTrustManager tunnelTrustManager = new TunnelTrustManager(tunnelHandle);
        socketFactory = new com.mobileiron.opensslwrapper.SSLSocketFactory();
        // Read once here, unlike the Apache factory, which reads it per socket. A changed setting
        // needs a new factory.
        boolean enableTLSFallback = AppConfig.isTlsFallbackEnabled();
        socketFactory.setForceTLSv12(!enableTLSFallback);
        Logger.w(TAG, "enableTLSFallback = " + enableTLSFallback);
        socketFactory.setTrustManager(tunnelTrustManager);
        socketFactory.setClientCertificate(clientCert);
        socketFactory.setClientCertificatePassword(certPassword);
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return socketFactory.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return socketFactory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        // The address is turned back into a host name, which may do a reverse lookup, so the
        // wrapped factory always receives a name.
        return createSocket(address.getHostName(), port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return socketFactory.createSocket(host, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        // Same conversion as the two-argument InetAddress overload, with the local binding passed
        // through.
        return socketFactory.createSocket(address.getHostName(), port, localAddress, localPort);
    }

    @Override
    public Socket createSocket() throws IOException {
        // Unconnected sockets are not supported. Callers must use a host-and-port overload.
        throw new UnsupportedOperationException();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return null;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return null;
    }


    /**
     * Inner class used to delegate certificate checking to the tunnel.
     */
    public class TunnelTrustManager implements X509TrustManager {
        protected TunnelTrustManager(long tunnelHandle) {
            // Stored on the outer factory, and checkServerTrusted reads it from there.
            TunnelSocketFactory.this.tunnelHandle = tunnelHandle;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Only the first certificate in the chain goes to the tunnel for the trust decision.
            if (!RequestExecutor.isCertificateTrusted(tunnelHandle, chain[0])) {
                throw new CertificateException("Certificate not trusted");
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // We do not do client authentication
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }
}
