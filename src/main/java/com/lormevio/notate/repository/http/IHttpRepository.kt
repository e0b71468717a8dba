package com.lormevio.notate.repository.http

import com.lormevio.notate.model.HttpCredentials
import com.lormevio.notate.service.http.IHttpClient

/**
 * Makes HTTP clients that authenticate with the given credentials.
 */
interface IHttpRepository {
    fun createHttpClient(credentials: HttpCredentials): IHttpClient
}
