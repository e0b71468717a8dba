/*
 * Allows syncing only when the `LicenseKey` policy's value forms a valid `License`.
 */
package com.lormevio.notate.data.storage.license

import com.lormevio.notate.model.License
import com.lormevio.notate.model.Policy
import com.lormevio.notate.repository.license.ILicenseRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.repository.policy.supportGetPolicy

class LicenseStorage(
    private val policyRepository: IPolicyRepository
) : ILicenseRepository {
    override fun isSyncingPermitted(): Boolean {
        // The policy is read on every call, so a changed key applies at the next check.
        val value = supportGetPolicy(policyRepository, Policy.LicenseKey::class.java).value
        val license = License(value)
        return license.isValid
    }
}
