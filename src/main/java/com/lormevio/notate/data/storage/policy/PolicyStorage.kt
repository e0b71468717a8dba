/*
 * Holds the current set of policies and hands them out. applyPolicies derives the license-granted
 * policies from the first LicenseKey in the incoming set, filters the set against them and sends
 * the result into a conflated broadcast channel. getPolicies streams the latest set and every
 * later one. getPolicy reads the latest set once and falls back to the default repository when the
 * requested class is absent. Until applyPolicies has run once, getPolicy waits on its receive.
 */
package com.lormevio.notate.data.storage.policy

import com.lormevio.notate.model.IBooleanPolicy
import com.lormevio.notate.model.License
import com.lormevio.notate.model.Policy
import com.lormevio.notate.model.isLicensed
import com.lormevio.notate.repository.policy.IDefaultPolicyRepository
import com.lormevio.notate.repository.policy.IPolicyControlRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.runBlocking
import timber.log.Timber

class PolicyStorage(
        private val defaultPolicyRepository: IDefaultPolicyRepository
) : IPolicyControlRepository, IPolicyRepository {

    /**
     * Conflated: a new subscriber first gets the most recent set, and sets sent between reads can
     * be skipped.
     */
    private val policiesChannel = ConflatedBroadcastChannel<Set<Policy>>()

    init {
        Timber.tag(TAG).v("PolicyStorage::init")
    }

    override fun getPolicies(): Flow<Set<Policy>> {
        return policiesChannel.asFlow()
    }

    override suspend fun <T : Policy> getPolicy(clazz: Class<T>): T {
        Timber.tag(TAG).v("getPolicy($clazz)")

        @Suppress("BlockingMethodInNonBlockingContext")
        val receiveChannel = policiesChannel.openSubscription()
        val policy = try {
            // Suspends until the first set has been applied, if none has been sent yet.
            val policies = receiveChannel.receive()

            // filterIsInstance also matches subclasses of clazz, and the first match in the set's
            // iteration order wins.
            policies
                    .filterIsInstance(clazz)
                    .firstOrNull()
                    ?: defaultPolicyRepository.getPolicy(clazz)
        }
        finally {
            // The subscription is cancelled in finally, so it is released even when receive is
            // cancelled or the default lookup throws.
            receiveChannel.cancel()
        }

        Timber.tag(TAG).v("getPolicy($clazz) => $policy")

        return policy
    }

    override fun applyPolicies(policies: Set<Policy>) = runBlocking {
        Timber.tag(TAG).v("applyPolicies($policies)")

        // Only the first LicenseKey counts. With no key, licensedPolicies is empty, so every
        // licensed policy in the set is filtered out.
        val licensedPolicies = policies
                .filterIsInstance<Policy.LicenseKey>()
                .firstOrNull()
                ?.let { License(it.value) }
                ?.let(::LicensePoliciesRetriever)
                ?.policies()
                ?: emptySet()

        val filteredPolicies = filter(policies, licensedPolicies)

        policiesChannel.send(filteredPolicies)
    }

    /**
     * Policies whose kind is not licensed always pass. A licensed one is kept only if
     * licensedPolicies has an entry of the exact same class that is an enabled IBooleanPolicy. The
     * incoming policy's own value is not compared: X(true) is dropped when the license holds X
     * disabled, and X(false) is kept when the license holds X enabled.
     */
    private fun filter(
            mdmPolicies: Set<Policy>,
            licensedPolicies: Set<Policy>
    ) = mdmPolicies
            .filter { policy ->
                if (policy.isLicensed())
                // Check if the license allows it, or not
                    licensedPolicies
                            .firstOrNull {
                                // Match by policy class only
                                        it::class == policy::class
                            }
                            ?.let {
                                // A matching license entry that is not a boolean policy counts as
                                // not allowed.
                                when (it) {
                                    is IBooleanPolicy -> it.isEnabled
                                    else -> false
                                }
                            }
                            ?: false
                else
                // Just let it work
                    true
            }
            .toSet()

    companion object {
        private val TAG = PolicyStorage::class.simpleName
    }
}
