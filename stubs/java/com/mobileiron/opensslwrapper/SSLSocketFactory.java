/*
 * Stand-in for the OpenSSL wrapper library that the Secure Apps Manager ships as native code and
 * that no registry serves: only the members the wrapper calls, handing TLS on to the JDK (JSSE).
 */
package com.mobileiron.opensslwrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** TLS sockets checked by the given trust manager, with an optional PKCS#12 client certificate. */
public class SSLSocketFactory {

    private boolean forceTLSv12;
    private X509TrustManager trustManager;
    private byte[] clientCertificate;
    private String clientCertificatePassword;

    public void setForceTLSv12(boolean forceTLSv12) {
        this.forceTLSv12 = forceTLSv12;
    }

    public void setTrustManager(X509TrustManager trustManager) {
        this.trustManager = trustManager;
    }

    public void setClientCertificate(byte[] clientCertificate) {
        this.clientCertificate = clientCertificate;
    }

    public void setClientCertificatePassword(String clientCertificatePassword) {
        this.clientCertificatePassword = clientCertificatePassword;
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return configure(jsse().createSocket(socket, host, port, autoClose));
    }

    public Socket createSocket(String host, int port) throws IOException {
        return configure(jsse().createSocket(host, port));
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return configure(jsse().createSocket(host, port, localAddress, localPort));
    }

    /** An unconnected socket that starts TLS once it is connected. */
    public Socket createSocket() throws IOException {
        return new SSLSocket(this);
    }

    private Socket configure(Socket socket) {
        if (forceTLSv12) {
            ((javax.net.ssl.SSLSocket) socket).setEnabledProtocols(new String[] {"TLSv1.2"});
        }
        return socket;
    }

    private javax.net.ssl.SSLSocketFactory jsse() throws IOException {
        try {
            KeyManager[] keyManagers = null;
            if (clientCertificate != null) {
                char[] password = clientCertificatePassword == null ? new char[0] : clientCertificatePassword.toCharArray();
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(new ByteArrayInputStream(clientCertificate), password);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, password);
                keyManagers = kmf.getKeyManagers();
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers, trustManager == null ? null : new TrustManager[] {trustManager}, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
