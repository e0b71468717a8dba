/*
 * Builds an Apache DefaultHttpClient that is set up for https and for NTLM, Basic and Negotiate
 * authentication, then wraps it in ApacheHttpClient behind IHttpClient. When
 * disablePeerVerification is true, https goes through EasySSLSocketFactory built on an empty key
 * store with the allow-all host name verifier, and plain http is registered on port 80. Otherwise
 * https uses the library's default SSL socket factory. One set of NT credentials is then stored
 * for every auth scope.
 */
package com.lormevio.notate.service.http.factory

import com.valmelix.logger.Logger
import com.lormevio.notate.extension.timber
import com.lormevio.notate.service.http.ApacheHttpClient
import com.lormevio.notate.service.http.AuthPolicy
import com.lormevio.notate.service.http.IHttpClient
import java.io.IOException
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import org.apache.http.auth.AuthScope
import org.apache.http.auth.NTCredentials
import org.apache.http.conn.scheme.PlainSocketFactory
import org.apache.http.conn.scheme.Scheme
import org.apache.http.conn.ssl.SSLSocketFactory
import org.apache.http.impl.auth.BasicSchemeFactory
import org.apache.http.impl.auth.NTLMSchemeFactory
import org.apache.http.impl.auth.SPNegoSchemeFactory
import org.apache.http.impl.client.DefaultHttpClient

class ApacheHttpFactory {

    fun createHttpClient(disablePeerVerification: Boolean, userName : String, password : String, domainName : String): IHttpClient {

        val client = DefaultHttpClient()

        timber.v("createHttpClient(disablePeerVerification=$disablePeerVerification)")
        if (disablePeerVerification) {
            try {

                // Accept any certificate and host name on https connections
                val trustStore = KeyStore.getInstance(KeyStore.getDefaultType())
                // Loading with null stream and password gives an empty, initialised store; a
                // KeyStore must be loaded before it can be used.
                trustStore.load(null, null)

                val sf = EasySSLSocketFactory(trustStore)
                sf.hostnameVerifier = SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER
                // Registration replaces any existing entry for the same scheme name, so these
                // calls set the ports and factories used for http and https.
                client.connectionManager.schemeRegistry.register(
                        Scheme("http", PlainSocketFactory.getSocketFactory(), 80))
                client.connectionManager.schemeRegistry.register(Scheme("https", sf, 443))

            } catch (e: KeyStoreException) {
                // If any step fails, the error is logged, the registrations after it are skipped,
                // and a client is still returned.
                Logger.e("NotateFactoryImpl", e.toString() + e.message)
            } catch (e: CertificateException) {
                Logger.e("NotateFactoryImpl", e.toString() + e.message)
            } catch (e: NoSuchAlgorithmException) {
                Logger.e("NotateFactoryImpl", e.toString() + e.message)
            } catch (e: IOException) {
                Logger.e("NotateFactoryImpl", e.toString() + e.message)
            } catch (e: UnrecoverableKeyException) {
                Logger.e("NotateFactoryImpl", e.toString() + e.message)
            } catch (e: KeyManagementException) {
                Logger.e("NotateFactoryImpl", e.toString() + e.message)
            }

        } else {
            // Certificates checked against the default trust store
            client.connectionManager.schemeRegistry.register(Scheme("https", SSLSocketFactory.getSocketFactory(), 443))
        }

        val credentialsProvider = client.credentialsProvider
        // The three factories let the client answer NTLM, Basic or Negotiate challenges from a
        // server.
        client.authSchemes.register(AuthPolicy.NTLM, NTLMSchemeFactory())
        client.authSchemes.register(AuthPolicy.BASIC, BasicSchemeFactory())
        client.authSchemes.register("negotiate", SPNegoSchemeFactory())
        // AuthScope.ANY offers these credentials to any host, port and realm. The workstation is
        // left null, and the domain name is passed through.
        credentialsProvider.setCredentials(AuthScope.ANY, NTCredentials(userName, password, null, domainName))
        return ApacheHttpClient(client)
    }
}
