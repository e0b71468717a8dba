package com.lormevio.notate.repository.policy

import com.lormevio.notate.model.Policy

/** The value of each policy before the MDM client has said otherwise. */
interface IDefaultPolicyRepository {
    fun <T : Policy> getPolicy(clazz: Class<T>): T
}
