package com.lormevio.notate.repository.policy

import com.lormevio.notate.model.Policy

/** Receives the policy sets that the MDM client delivers. */
interface IPolicyControlRepository {
    fun applyPolicies(policies: Set<Policy>)
}
