/*
 * Turns boolean flags from a license into Policy values by mapping each known license key to the
 * Policy constructor that takes that flag.
 */
package com.lormevio.notate.data.storage.policy

import com.lormevio.notate.model.License
import com.lormevio.notate.model.Policy

internal class LicensePoliciesRetriever(private val license: License) {
    private val supportedPolicies = mapOf<String, (Boolean) -> Policy>(
        "allowAttachments" to Policy::Attachments,
        "allowSharing" to Policy::HashedSharing,
        "allowVoiceRecordings" to Policy::Microphone,
        "allowFiles" to Policy::AllowFiles,
        "allowContacts" to Policy::Contacts
    )

    fun policies(): Set<Policy> {
        // An invalid license yields no policies, and mapNotNull skips keys the license has no
        // value for.
        if (!license.isValid) return emptySet()
        return supportedPolicies.mapNotNull { entry ->
            license.policyValue(entry.key)?.let { entry.value(it) }
        }.toSet()
    }
}
