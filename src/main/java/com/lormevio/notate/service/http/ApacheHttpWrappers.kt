/*
 * Adapts Apache httpclient objects to the IHttp* interfaces: each wrapper holds one Apache object
 * and forwards calls to it. Request wrappers keep the wrapped request reachable, entity requests
 * unwrap an ApacheEntity before setting it, and a response wraps its entity anew on every read, so
 * callers outside the HTTP layer see only the interfaces.
 */
package com.lormevio.notate.service.http

import org.apache.http.HttpEntity
import org.apache.http.HttpEntityEnclosingRequest
import org.apache.http.HttpResponse
import org.apache.http.client.methods.HttpDelete
import org.apache.http.client.methods.HttpGet
import org.apache.http.client.methods.HttpHead
import org.apache.http.client.methods.HttpOptions
import org.apache.http.client.methods.HttpPatch
import org.apache.http.client.methods.HttpPost
import org.apache.http.client.methods.HttpPut
import org.apache.http.client.methods.HttpTrace
import org.apache.http.client.methods.HttpUriRequest
import org.apache.http.protocol.HttpContext
import java.io.InputStream
import java.net.URI

/**
 * The IHttp* views over Apache httpclient objects that ApacheHttpClient hands out.
 */
open class ApacheHttpUriRequest(private val originRequest: HttpUriRequest) : IHttpUriRequest {
    /**
     * Gives back the wrapped Apache request for code that must hand it to Apache directly.
     */
    fun getOriginRequest(): HttpUriRequest = originRequest

    override val uri: URI
        get() = originRequest.uri

    override fun setHeader(name: String, value: String) {
        originRequest.setHeader(name, value)
    }
}

open class ApacheHttpEntityRequest(private val originRequest: HttpUriRequest) :
    ApacheHttpUriRequest(originRequest), IHttpEntityRequest {
    /**
     * Both casts throw ClassCastException for a request that encloses no entity or for an entity
     * not made as ApacheEntity; the three subclasses below pass only POST, PUT and PATCH, which do
     * enclose one.
     */
    override fun setEntity(entity: IHttpEntity) {
        (originRequest as HttpEntityEnclosingRequest).entity = (entity as ApacheEntity).originHttpEntity
    }
}

class ApacheHttpPost(request: HttpPost) : ApacheHttpEntityRequest(request), IHttpPost
class ApacheHttpPut(request: HttpPut) : ApacheHttpEntityRequest(request), IHttpPut
class ApacheHttpPatch(request: HttpPatch) : ApacheHttpEntityRequest(request), IHttpPatch
class ApacheHttpGet(request: HttpGet) : ApacheHttpUriRequest(request), IHttpGet
class ApacheHttpDelete(request: HttpDelete) : ApacheHttpUriRequest(request), IHttpDelete
class ApacheHttpHead(request: HttpHead) : ApacheHttpUriRequest(request), IHttpHead
class ApacheHttpOptions(request: HttpOptions) : ApacheHttpUriRequest(request), IHttpOptions
class ApacheHttpTrace(request: HttpTrace) : ApacheHttpUriRequest(request), IHttpTrace

class ApacheEntity(val originHttpEntity: HttpEntity) : IHttpEntity {
    override val content: InputStream
        get() = originHttpEntity.content

    override fun consumeContent() {
        // The Apache method is deprecated, so its warning is suppressed here.
        @Suppress("DEPRECATION")
        originHttpEntity.consumeContent()
    }
}

class ApacheHttpContext(val originHttpContext: HttpContext) : IHttpContext

class ApacheHttpResponse(private val originResponse: HttpResponse) : IHttpResponse {
    override val statusLine get() = originResponse.statusLine
    override val allHeaders get() = originResponse.allHeaders
    /**
     * A response without an entity gives null; otherwise each read makes a new wrapper around the
     * same Apache entity, so its content stream is shared.
     */
    override val entity: IHttpEntity? get() = originResponse.entity?.let { ApacheEntity(it) }
}

class ApacheFormField(override val name: String, override val value: String) : IFormField
