/*
 * Builds https sockets from its own TLS context, whose only trust manager is TrustAll, rather than
 * from the truststore passed to the parent. Both createSocket overloads go through that context's
 * factory. TrustAll's check methods return without inspecting the chain, and it names no accepted
 * issuers.
 */
package com.lormevio.notate.service.http.factory

import org.apache.http.conn.ssl.SSLSocketFactory
import java.net.Socket
import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

/**
 * An https socket factory that trusts every certificate; used when peer verification is off.
 */
@Suppress("DEPRECATION")
class EasySSLSocketFactory(truststore: KeyStore) : SSLSocketFactory(truststore) {

    /**
     * The context is made once per factory; passing null for key managers and random source lets
     * the installed providers' defaults apply.
     */
    private val sslContext: SSLContext = SSLContext.getInstance("TLS").apply {
        init(null, arrayOf<TrustManager>(TrustAll), null)
    }

    override fun createSocket(socket: Socket, host: String, port: Int, autoClose: Boolean): Socket =
        sslContext.socketFactory.createSocket(socket, host, port, autoClose)

    override fun createSocket(): Socket = sslContext.socketFactory.createSocket()

    private object TrustAll : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    }
}
