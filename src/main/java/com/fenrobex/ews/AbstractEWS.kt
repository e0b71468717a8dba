/*
 * Sends EWS requests to the credential's Exchange URL over NTLM-backed Volley networks and splits
 * the credential's user name into a domain and a bare user name for HTTP authentication. The
 * constructor splits the name and builds three networks on one client pool, which is given this
 * object as its HttpClientCreator. Each request method runs the same steps: prepare the
 * EWSRequest, build a POST with the shared composer, perform it blocking on the injected
 * dispatcher, and turn an AuthFailureError into EWSAuthFailure. The three methods differ in the
 * network they use and in what they return: a parsed response, the raw stream response, or a
 * file-push response.
 */
package com.fenrobex.ews

import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.BasicNetwork
import com.valmelix.transformer.wrapper.FileRef
import com.fenrobex.android.jaxb.library.composer.Composer
import com.fenrobex.android.jaxb.library.composer.ComposerImpl
import com.fenrobex.android.jaxb.library.composer.providers.ProviderTypes
import com.fenrobex.android.jaxb.library.parser.Parser
import com.fenrobex.android.jaxb.library.parser.ParserImpl
import com.fenrobex.android.jaxb.library.parser.UnMarshalerTypes
import com.fenrobex.ews.networking.ISNetworkResponse
import com.fenrobex.ews.networking.JaxbFileOutRequest
import com.fenrobex.ews.networking.JaxbRequest
import com.fenrobex.ews.networking.NTLMFileOutStack
import com.fenrobex.ews.networking.NTLMStack
import com.fenrobex.ews.networking.StreamNetwork
import com.fenrobex.ews.requests.EWSRequest
import com.fenrobex.ews.requests.RequestPreparatory
import com.lormevio.notate.model.ExchangeCredential
import com.lormevio.notate.model.HttpCredentials
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.http.IHttpRepository
import com.lormevio.notate.service.http.IHttpClient
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import org.apache.http.conn.util.InetAddressUtils
import timber.log.Timber
import java.io.IOException
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Locale

abstract class AbstractEWS(
    private val mHttpRepository: IHttpRepository,
    protected val mFileSystemRepository: IFileSystemRepository,
    val exchangeCredential: ExchangeCredential,
    private val coroutineDispatcher: CoroutineDispatcher
) :
    HttpClientCreator {

    private val mDomainName: String
    private val mUserName: String
    private val mDeviceIP: String?

    private var mISNetwork: StreamNetwork
    private var mNetwork: BasicNetwork
    private val mFileOutNetwork: BasicNetwork

    private val mPreparator: RequestPreparatory
    private val mComposer: Composer
    private val mParser: Parser

    init {
        val qualifiedUserName = exchangeCredential.credential.username
        // A '/' counts only after index 0, and the backslash is tried only when no such '/' is
        // found; "corp\alice" gives domain "CORP" and user "alice", while "/alice" falls through
        // to the no-domain branch with user "/alice".
        var delimiterPosition = qualifiedUserName.indexOf('/')
        if (delimiterPosition <= 0) {
            delimiterPosition = qualifiedUserName.indexOf('\\')
        }
        if (delimiterPosition <= 0) {
            mDomainName = ""
            mUserName = qualifiedUserName
        } else {
            // The domain is upper-cased with a fixed locale so the result does not depend on the
            // device language.
            mDomainName = qualifiedUserName.substring(0, delimiterPosition).uppercase(Locale.ENGLISH)
            mUserName = qualifiedUserName.substring(delimiterPosition + 1)
        }
        mDeviceIP = getLocalIpAddress()
        // The user and domain fields are assigned above this line, so getHttpClient has its values
        // before the pool holds a reference to this object.
        val pool = HttpClientPool(this)

        val ntlmStack = NTLMStack(pool, mFileSystemRepository)
        val ntlmfileOutStack = NTLMFileOutStack(pool, mFileSystemRepository)
        // mISNetwork and mNetwork share one NTLMStack. Only file pushes go through the separate
        // NTLMFileOutStack.
        mISNetwork = StreamNetwork(ntlmStack)
        mNetwork = BasicNetwork(ntlmStack)
        mFileOutNetwork = BasicNetwork(ntlmfileOutStack)
        mPreparator = RequestPreparatory()
        mComposer = ComposerImpl(ProviderTypes.XMLProvider)
        mParser = ParserImpl(UnMarshalerTypes.XMLAdapter)
    }

    /**
     * Builds a new client from the repository on each call, using the split user name, the raw
     * password and the upper-cased domain, which may be empty.
     */
    override fun getHttpClient(): IHttpClient {
            val httpCredentials = HttpCredentials(
                mUserName,
                exchangeCredential.credential.password,
                mDomainName
            )
            return mHttpRepository.createHttpClient(httpCredentials)
        }

    /**
     * Parses the reply into clazz. Only an AuthFailureError is mapped to EWSAuthFailure; any other
     * VolleyError from the network reaches the caller unchanged.
     */
    @Throws(VolleyError::class, EWSAuthFailure::class)
    fun <T> makeRequest(request: EWSRequest, clazz: Class<T>): Response<T> {
        try {
            val root = mPreparator.prepare(request)

            val jaxbRequest = JaxbRequest.Builder<T>(
                Request.Method.POST,
                exchangeCredential.exchangeUrl.toString(),
                null
            )
                .setResponseClass(clazz)
                .setParserType(ProviderTypes.XMLProvider)
                .setRequestObject(root)
                .setComposer(mComposer)
                .setParser(mParser)
                .build()

            val networkResponse = runBlocking(coroutineDispatcher) {
                mNetwork.performRequest(jaxbRequest)
            }

            // Parsing must come before the close below, because an ISNetworkResponse carries its
            // body as a stream in data.
            val response = jaxbRequest.parseNetworkResponse(networkResponse)
            if (networkResponse is ISNetworkResponse) {
                try {
                    networkResponse.data.close()
                } catch (e: IOException) {
                    Timber.tag(TAG).e(e, "makeRequest.close()")
                }
            }

            return response
        } catch (e: AuthFailureError) {
            throw EWSAuthFailure()
        }
    }

    @Throws(VolleyError::class, EWSAuthFailure::class)
    protected fun makeISRequest(request: EWSRequest): NetworkResponse {

        try {
            val root = mPreparator.prepare(request)

            val isRequest = JaxbRequest.Builder<Any>(
                Request.Method.POST,
                exchangeCredential.exchangeUrl.toString(),
                null
            )
                .setParserType(ProviderTypes.XMLProvider)
                .setRequestObject(root)
                .setComposer(mComposer)
                .build()

            return runBlocking(coroutineDispatcher) {
                mISNetwork.performRequest(isRequest)
            }
        } catch (e: AuthFailureError) {
            throw EWSAuthFailure()
        }
    }

    @Throws(VolleyError::class, EWSAuthFailure::class)
    protected fun makeFilePushRequest(
        request: EWSRequest,
        clazz: Class<*>,
        file: FileRef,
        pattern: String
    ): Response<*> {
        try {
            val root = mPreparator.prepare(request)

            val fileOutRequest = JaxbFileOutRequest.FileOutBuilder<Any>(
                Request.Method.POST,
                exchangeCredential.exchangeUrl.toString(),
                null
            )
                .setResponseClass(clazz as Class<Any>)
                .setParserType(ProviderTypes.XMLProvider)
                .setRequestObject(root)
                .setComposer(mComposer)
                .setParser(mParser)
                .setFileToPush(file)
                .setPattern(pattern)
                .build()

            val networkResponse = runBlocking(coroutineDispatcher) {
                mFileOutNetwork.performRequest(fileOutRequest)
            }
            return fileOutRequest.parseNetworkResponse(networkResponse)

        } catch (e: AuthFailureError) {
            throw EWSAuthFailure()
        }
    }

    companion object {
        private val TAG = "AbstractEWS"

        /**
         * Walks every address of every interface and keeps the last one seen in ip, stopping at
         * the first non-loopback IPv4 address. If there is none, the last address visited is
         * returned, which may be loopback or IPv6, and null is returned when no address exists at
         * all.
         */
        fun getLocalIpAddress(): String? {
            var ip: String? = null
            try {
                val en = NetworkInterface.getNetworkInterfaces()
                loop@ while (en!!.hasMoreElements()) {
                    val nif = en.nextElement()
                    val inet = nif.inetAddresses
                    while (inet.hasMoreElements()) {
                        val iAddress = inet.nextElement()
                        ip = iAddress.hostAddress.toString()
                        if (!iAddress.isLoopbackAddress) {
                            if (InetAddressUtils.isIPv4Address(ip)) {
                                break@loop
                            }
                        }
                    }
                }
            } catch (ex: SocketException) {
                Timber.tag(TAG).e(ex)
            }

            return ip
        }
    }
}
