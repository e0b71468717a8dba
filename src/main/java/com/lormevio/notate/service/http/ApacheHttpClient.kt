/*
 * Adapts an Apache DefaultHttpClient to the IHttpClient abstraction. The factory methods wrap
 * Apache requests, entities, contexts and form fields in matching Apache* wrapper types. execute
 * unwraps them again, passes the raw request to b.a and wraps what comes back in an
 * ApacheHttpResponse. Timeouts, auth schemes and credentials are written onto the one wrapped
 * client, so they apply to every request it executes afterwards.
 */
package com.lormevio.notate.service.http

import com.valmelix.locksmith.tunnel.b
import org.apache.http.NameValuePair
import org.apache.http.auth.AuthScope
import org.apache.http.auth.NTCredentials
import org.apache.http.client.entity.UrlEncodedFormEntity
import org.apache.http.client.methods.HttpDelete
import org.apache.http.client.methods.HttpGet
import org.apache.http.client.methods.HttpHead
import org.apache.http.client.methods.HttpOptions
import org.apache.http.client.methods.HttpPatch
import org.apache.http.client.methods.HttpPost
import org.apache.http.client.methods.HttpPut
import org.apache.http.client.methods.HttpTrace
import org.apache.http.client.utils.URLEncodedUtils
import org.apache.http.entity.ByteArrayEntity
import org.apache.http.impl.auth.BasicSchemeFactory
import org.apache.http.impl.auth.NTLMSchemeFactory
import org.apache.http.impl.auth.SPNegoSchemeFactory
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.message.BasicNameValuePair
import org.apache.http.params.HttpConnectionParams
import org.apache.http.protocol.BasicHttpContext
import org.apache.http.util.EntityUtils

/**
 * The constructor is internal, so only code in this module can wrap a client; the adapter keeps no
 * state beyond originHttpClient.
 */
class ApacheHttpClient internal constructor(private val originHttpClient: DefaultHttpClient) : IHttpClient {
    override fun createPostRequest(url: String): IHttpPost {
        return ApacheHttpPost(HttpPost(url))
    }

    /**
     * The value is in milliseconds and is stored in the client's shared params; in Apache
     * HttpClient zero means no timeout.
     */
    override fun setConnectionTimeout(timeoutMs: Int) {
        HttpConnectionParams.setConnectionTimeout(originHttpClient.params, timeoutMs)
    }

    override fun setSoTimeout(timeoutMs: Int) {
        HttpConnectionParams.setSoTimeout(originHttpClient.params, timeoutMs)
    }

    override fun registerNtlmAuthScheme() {
        originHttpClient.authSchemes.register(AuthPolicy.NTLM, NTLMSchemeFactory())
    }

    override fun registerBasicAuthScheme() {
        originHttpClient.authSchemes.register(AuthPolicy.BASIC, BasicSchemeFactory())
    }

    override fun registerNegotiateAuthScheme() {
        // Registers SPNEGO under the scheme name "negotiate", the name servers send in their
        // authentication challenge.
        originHttpClient.authSchemes.register("negotiate", SPNegoSchemeFactory())
    }

    /**
     * AuthScope.ANY offers these credentials to every host, port and realm; the workstation is
     * left null and the domain is used by NTLM.
     */
    override fun setCredentials(username: String, password: String, domain: String) {
        originHttpClient.credentialsProvider.setCredentials(
                AuthScope.ANY,
                NTCredentials(username, password, null, domain)
        )
    }

    /**
     * Only entities made by this client are accepted; anything else fails the cast with
     * ClassCastException. The whole content is read into memory.
     */
    override fun toByteArray(entity: IHttpEntity): ByteArray {
        return EntityUtils.toByteArray((entity as ApacheEntity).originHttpEntity)
    }

    override fun createHttpContext(): IHttpContext {
        return ApacheHttpContext(BasicHttpContext())
    }

    override fun createPutRequest(url: String): IHttpPut {
        return ApacheHttpPut(HttpPut(url))
    }

    override fun createEntity(content: ByteArray): IHttpEntity {
        return ApacheEntity(ByteArrayEntity(content))
    }

    /**
     * Both the request and the context must come from this client's factory methods, or the casts
     * throw; reusing one context lets state such as authentication carry over between calls.
     */
    override fun execute(request: IHttpUriRequest, context: IHttpContext): IHttpResponse {
        val originRequest = (request as ApacheHttpUriRequest).getOriginRequest()
        val originContext = (context as ApacheHttpContext).originHttpContext
        val originResponse = b.a(originHttpClient, originRequest, originContext)
        return ApacheHttpResponse(originResponse)
    }

    override fun execute(request: IHttpUriRequest): IHttpResponse {
        val originRequest = (request as ApacheHttpUriRequest).getOriginRequest()
        val originResponse = b.a(originHttpClient, originRequest)
        return ApacheHttpResponse(originResponse)
    }

    override fun createGetRequest(url: String): IHttpGet {
        return ApacheHttpGet(HttpGet(url))
    }

    override fun createDeleteRequest(url: String): IHttpDelete {
        return ApacheHttpDelete(HttpDelete(url))
    }

    override fun createHeadRequest(url: String): IHttpHead {
        return ApacheHttpHead(HttpHead(url))
    }

    override fun createOptionsRequest(url: String): IHttpOptions {
        return ApacheHttpOptions(HttpOptions(url))
    }

    override fun createTraceRequest(url: String): IHttpTrace {
        return ApacheHttpTrace(HttpTrace(url))
    }

    override fun createPatchRequest(url: String): IHttpPatch {
        return ApacheHttpPatch(HttpPatch(url))
    }

    /**
     * Fields are encoded as UTF-8 form data, so ("q", "a b") becomes q=a+b in the body.
     */
    override fun createUrlEncodedEntity(nameValuePairs: List<IFormField>): IHttpEntity {
        val encodedPairs = convertFormToNameValuePairs(nameValuePairs)
        return ApacheEntity(UrlEncodedFormEntity(encodedPairs, "utf-8"))
    }

    override fun createFormField(fieldName: String, fieldValue: String): IFormField {
        return ApacheFormField(fieldName, fieldValue)
    }

    /**
     * Same encoding as createUrlEncodedEntity but returned as a string; for example, fields a=1
     * and b=x y give "a=1&b=x+y".
     */
    override fun urlEncode(form: List<IFormField>): String {
        return URLEncodedUtils.format(convertFormToNameValuePairs(form), "utf-8")
    }

    private fun convertFormToNameValuePairs(formFields: List<IFormField>): List<NameValuePair> {
        // Each field maps to one pair in list order, keeping duplicates; an empty list gives an
        // empty result.
        val encodedPairs = ArrayList<NameValuePair>(formFields.size)

        for (formField in formFields) {
            encodedPairs.add(BasicNameValuePair(formField.name, formField.value))
        }

        return encodedPairs
    }
}
