package com.valmelix.locksmith.tunnel;

import android.util.Log;

import com.valmelix.locksmith.AppConfig;
import com.mobileiron.opensslwrapper.SSLSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.valmelix.logger.Logger;

/**
 * The {@link ApacheTunnelSocketFactory} is a {@link SSLSocketFactory} which
 * is used by a Apache network client library to establish secured
 * connections through the OpenSSL wrapper.
 * <p/>
 * The certificate that the server sent is checked against the tunnel.  If it is
 * not trusted, a certificate error is thrown up to the application layer.
 */
@SuppressWarnings("deprecation")
public class ApacheTunnelSocketFactory extends SSLSocketFactory {
    private static final String TAG = "ApacheTunnelFactory";

    protected com.mobileiron.opensslwrapper.SSLSocketFactory socketFactory;
    protected long tunnelHandle;

    /**
     * Sole Constructor for this TunnelSocketFactory.  This will construct a factory
     * in order to create a secured tunnel.
     *
     * @param clientCert   The byte array Client certificate to use to setup mutual authentication
     * @param certPassword The password to use to extract the client certificate
     * @param tunnelHandle The tunnel handle to of the SSL channel that we are connecting with.
     * @throws UnrecoverableKeyException
     * @throws KeyStoreException
     * @throws KeyManagementException
     * @throws NoSuchAlgorithmException
     */
    public ApacheTunnelSocketFactory(byte[] clientCert, String certPassword, long tunnelHandle)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {

        // Passing null keeps the parent from loading a trust store. All sockets come from
        // socketFactory below.
        super((KeyStore) null);
        // Constructing the trust manager stores tunnelHandle on this factory, and
        // checkServerTrusted reads it from there.
        ApacheTunnelTrustManager tunnelTrustManager = new ApacheTunnelTrustManager(tunnelHandle);

        socketFactory = new com.mobileiron.opensslwrapper.SSLSocketFactory();
        socketFactory.setTrustManager(tunnelTrustManager);
        socketFactory.setClientCertificate(clientCert);
        socketFactory.setClientCertificatePassword(certPassword);
    }

    @Override
    public Socket createSocket(final Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Read again for every socket, so a change to the TLS fallback setting applies to the next
        // connection without a new factory.
        applyTlsFallback();
        return socketFactory.createSocket(socket, host, port, autoClose);
    }

    /**
     * Connects a socket to the target host with the given connection parameters.
     *
     * @param sock           the socket to connect; must be an instance of {@link
     *                       SSLSocket SSLSocket}.
     * @param host           the host to connect to.
     * @param port           the port to connect to.
     * @param localAddress   unused
     * @param localPort      unused
     * @param params         additional parameters for connecting
     * @return  the connected socket.
     * @throws IOException      if the socket is not an SSLSocket or there is an error connecting
     */
    @Override
    public Socket connectSocket(
            Socket sock,
            String host,
            int port,
            InetAddress localAddress,
            int localPort,
            HttpParams params
    ) throws IOException{
        if (host == null) {
            throw new IllegalArgumentException
                    ("Target host may not be null.");
        }
        if (params == null) {
            throw new IllegalArgumentException
                    ("Parameters may not be null.");
        }

        // Only sockets of the wrapper's SSLSocket type are connected. Any other socket gets an
        // IOException.
        if (!(sock instanceof SSLSocket)) {
            Log.e("ApacheTunnelSocketFactory", "!(sock instanceof SSLSocket)");
            throw new IOException("!(sock instanceof SSLSocket)");
        }
        SSLSocket sslsock = (SSLSocket) sock;

        // The read timeout comes from params, and zero means no timeout. connect gets no timeout
        // of its own, and localAddress and localPort are ignored.
        sslsock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        sslsock.connect(new InetSocketAddress(host, port));
        return sslsock;
    }

    @Override
    public Socket createSocket() throws IOException {
        applyTlsFallback();
        return socketFactory.createSocket();
    }

    private void applyTlsFallback() {
        boolean enableTLSFallback = AppConfig.isTlsFallbackEnabled();
        Logger.d(TAG, "enableTLSFallback = " + enableTLSFallback);
        // Inverse of the setting: TLS 1.2 is forced exactly when fallback is disabled.
        socketFactory.setForceTLSv12(!enableTLSFallback);
    }

    public class ApacheTunnelTrustManager implements X509TrustManager {
        protected ApacheTunnelTrustManager(long tunnelHandle) {
            ApacheTunnelSocketFactory.this.tunnelHandle = tunnelHandle;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Only the first certificate in the chain is checked, and the tunnel named by
            // tunnelHandle decides whether it is trusted.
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
