package com.lormevio.notate.repository.policy

import com.lormevio.notate.model.Policy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

interface IPolicyRepository {
    /** Each policy set as it arrives from the MDM client, the latest first. */
    fun getPolicies(): Flow<Set<Policy>>

    /** Suspends until the first policy set has arrived. */
    suspend fun <T : Policy> getPolicy(clazz: Class<T>): T

    /** Suspends, within [scope], until the first policy set has arrived. */
    suspend fun waitForPolicies(scope: CoroutineScope) {
        getPolicies().first()
    }
}

/** Blocking form of [IPolicyRepository.getPolicy] for Java callers. */
fun <T : Policy> supportGetPolicy(repository: IPolicyRepository, clazz: Class<T>): T =
    runBlocking { repository.getPolicy(clazz) }
