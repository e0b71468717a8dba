/*
 * Builds an HTTP client for given credentials, with peer verification set by the
 * `PeerVerification` policy. The policy is fetched by blocking on a suspending lookup and cast to
 * `IBooleanPolicy`. Its `isEnabled` flag is inverted and passed to `ApacheHttpFactory`.
 */
package com.lormevio.notate.data.storage.http

import com.lormevio.notate.model.HttpCredentials
import com.lormevio.notate.model.IBooleanPolicy
import com.lormevio.notate.model.Policy
import com.lormevio.notate.repository.http.IHttpRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.service.http.IHttpClient
import com.lormevio.notate.service.http.factory.ApacheHttpFactory

import kotlinx.coroutines.runBlocking

class IronHttpStorage(
    private val policyRepository: IPolicyRepository
) : IHttpRepository {
    override fun createHttpClient(credentials: HttpCredentials): IHttpClient {
        // `runBlocking` holds the calling thread until the policy lookup returns.
        val disablePeerVerification = runBlocking {
            // The cast throws `ClassCastException` if the returned policy is not an
            // `IBooleanPolicy`. An enabled policy gives false, so verification stays on.
            !(policyRepository.getPolicy(Policy.PeerVerification::class.java) as IBooleanPolicy).isEnabled
        }
        return ApacheHttpFactory().createHttpClient(
            disablePeerVerification = disablePeerVerification,
            userName = credentials.userName,
            password = credentials.password,
            domainName = credentials.domainName
        )
    }
}
