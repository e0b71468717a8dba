/*
 * Stand-in for the OpenSSL wrapper library that the Secure Apps Manager ships as native code and
 * that no registry serves: only the members the wrapper calls, handing TLS on to the JDK (JSSE).
 */
package com.mobileiron.opensslwrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

/** A socket that connects in plain TCP and then runs TLS over that connection. */
public class SSLSocket extends Socket {

    private final SSLSocketFactory factory;
    private final Socket plain = new Socket();
    private Socket tls;

    SSLSocket(SSLSocketFactory factory) {
        this.factory = factory;
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        plain.connect(endpoint, timeout);
        InetSocketAddress address = (InetSocketAddress) endpoint;
        tls = factory.createSocket(plain, address.getHostString(), address.getPort(), true);
    }

    @Override
    public void setSoTimeout(int timeout) throws SocketException {
        plain.setSoTimeout(timeout);
    }

    @Override
    public boolean isConnected() {
        return plain.isConnected();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return tls.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return tls.getOutputStream();
    }

    @Override
    public synchronized void close() throws IOException {
        if (tls != null) {
            tls.close();
        }
        plain.close();
    }
}
