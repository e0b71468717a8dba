/*
 * Describes the HTTP operations the app uses, with Apache's StatusLine and Header still showing in
 * responses. A client is configured first (timeouts, auth schemes, credentials), then builds a
 * typed request per verb and a body from raw bytes or form fields. It runs the request with or
 * without a context made by createHttpContext. A response's entity, when there is one, is read
 * through its stream or toByteArray.
 */
package com.lormevio.notate.service.http

import org.apache.http.Header
import org.apache.http.StatusLine
import java.io.InputStream
import java.net.URI

/**
 * An HTTP client with its auth schemes and credentials; requests, entities and contexts must come
 * from the same client.
 */
interface IHttpClient {
    fun createPostRequest(url: String): IHttpPost
    fun createPutRequest(url: String): IHttpPut
    fun createGetRequest(url: String): IHttpGet
    fun createDeleteRequest(url: String): IHttpDelete
    fun createHeadRequest(url: String): IHttpHead
    fun createOptionsRequest(url: String): IHttpOptions
    fun createTraceRequest(url: String): IHttpTrace
    fun createPatchRequest(url: String): IHttpPatch
    fun setConnectionTimeout(timeoutMs: Int)
    fun setSoTimeout(timeoutMs: Int)
    fun registerNtlmAuthScheme()
    fun registerBasicAuthScheme()
    fun registerNegotiateAuthScheme()
    fun setCredentials(username: String, password: String, domain: String)
    fun toByteArray(entity: IHttpEntity): ByteArray
    fun createHttpContext(): IHttpContext
    fun createEntity(content: ByteArray): IHttpEntity
    fun execute(request: IHttpUriRequest, context: IHttpContext): IHttpResponse
    fun execute(request: IHttpUriRequest): IHttpResponse
    /**
     * createUrlEncodedEntity turns the fields into a request body, while urlEncode turns them into
     * a plain string.
     */
    fun createUrlEncodedEntity(nameValuePairs: List<IFormField>): IHttpEntity
    fun createFormField(fieldName: String, fieldValue: String): IFormField
    fun urlEncode(form: List<IFormField>): String
}

interface IHttpUriRequest {
    val uri: URI
    fun setHeader(name: String, value: String)
}

interface IHttpEntityRequest : IHttpUriRequest {
    fun setEntity(entity: IHttpEntity)
}

/**
 * Only POST, PUT and PATCH take a body through setEntity; the other verbs take headers alone.
 */
interface IHttpPost : IHttpEntityRequest
interface IHttpPut : IHttpEntityRequest
interface IHttpPatch : IHttpEntityRequest
interface IHttpGet : IHttpUriRequest
interface IHttpDelete : IHttpUriRequest
interface IHttpHead : IHttpUriRequest
interface IHttpOptions : IHttpUriRequest
interface IHttpTrace : IHttpUriRequest

interface IHttpEntity {
    val content: InputStream
    fun consumeContent()
}

interface IHttpContext

interface IHttpResponse {
    val statusLine: StatusLine
    val allHeaders: Array<Header>
    /**
     * Null when the response has no body.
     */
    val entity: IHttpEntity?
}

interface IFormField {
    val name: String
    val value: String
}
