/*
 * Supplies a fixed default value for each Policy type, looked up by class. Construction runs a
 * reflective check that every nested class of Policy has an instance in the list, so a policy
 * added without a default fails when this storage is created rather than on lookup.
 */
package com.lormevio.notate.data.storage.policy

import com.lormevio.notate.model.Policy
import com.lormevio.notate.repository.policy.IDefaultPolicyRepository

class DefaultPolicyStorage : IDefaultPolicyRepository {
    private val policies = listOf<Policy>(
        Policy.PeerVerification(false),
        Policy.HashedSharing(false),
        Policy.Kerberos(false),
        Policy.Camera(true),
        Policy.Gallery(true),
        Policy.Microphone(false),
        Policy.GeoLocation(true),
        Policy.Tasks(true),
        Policy.FlaggedItems(true),
        Policy.Attachments(false),
        Policy.CopyTo3rdApps(true),
        Policy.PasteFrom3rdApps(true),
        Policy.OpenIn(true),
        Policy.CrashReports(true),
        Policy.LicenseKey(""),
        Policy.DefaultExchangeUrl(""),
        Policy.DefaultExchangeEmail(""),
        Policy.DefaultUsername(""),
        Policy.DefaultPassword(""),
        Policy.AutodiscoveryUrls(emptyList()),
        Policy.Contacts(false),
        Policy.AllowLogging(false),
        Policy.SupportEmail(""),
        Policy.AllowFiles(false)
    )

    init {
        checkAllPoliciesHaveDefaultValue()
    }

    /**
     * Returns the first entry that is an instance of clazz. first() would throw
     * NoSuchElementException if nothing matched, which the init check rules out for nested Policy
     * classes.
     */
    override fun <T : Policy> getPolicy(clazz: Class<T>): T {
        return policies.filterIsInstance(clazz).first()
    }

    private fun checkAllPoliciesHaveDefaultValue() {
        val nonInitializedPolicies =
            Policy::class.nestedClasses.filter { policyClass ->
                policies.none { policy -> policyClass.java.isInstance(policy) }
            }
        // check throws IllegalStateException naming the missing classes, so the object cannot be
        // built with gaps.
        check(nonInitializedPolicies.isEmpty()) {
            "Some policies haven't any default values: $nonInitializedPolicies"
        }
    }
}
