/*
 * Models MDM policies as a sealed class. On/off policies implement IBooleanPolicy, and the others
 * carry a delivered string or string list. isLicensed returns true for five boolean policies:
 * Attachments, HashedSharing, Microphone, AllowFiles and Contacts. It returns false for every
 * other policy.
 */
package com.lormevio.notate.model

/**
 * The when has no else branch, so a new Policy subclass won't compile until it is classified here.
 * The result depends only on the policy type and never on its enabled flag; for example,
 * Microphone(false) still returns true.
 */
internal fun Policy.isLicensed(): Boolean = when (this) {
	is Policy.Attachments -> true
	is Policy.HashedSharing -> true
	is Policy.Microphone -> true
	is Policy.AllowFiles -> true
	is Policy.Contacts -> true

	is Policy.PeerVerification -> false
	is Policy.Kerberos -> false
	is Policy.Camera -> false
	is Policy.Gallery -> false
	is Policy.GeoLocation -> false
	is Policy.Tasks -> false
	is Policy.FlaggedItems -> false
	is Policy.OpenIn -> false
	is Policy.CopyTo3rdApps -> false
	is Policy.PasteFrom3rdApps -> false
	is Policy.CrashReports -> false
	is Policy.LicenseKey -> false
	is Policy.DefaultExchangeUrl -> false
	is Policy.DefaultExchangeEmail -> false
	is Policy.DefaultUsername -> false
	is Policy.DefaultPassword -> false
	is Policy.AutodiscoveryUrls -> false
	is Policy.AllowLogging -> false
	is Policy.SupportEmail -> false
}

/**
 * One MDM policy. The on/off policies are IBooleanPolicy; the others carry the delivered value.
 */
sealed class Policy {
	/**
	 * enabled is private, so callers read it only through isEnabled. Two instances of the same
	 * policy type are equal when their flags match.
	 */
	data class PeerVerification(private val enabled: Boolean) : Policy(), IBooleanPolicy { override fun isEnabled() = enabled }
	data class HashedSharing(private val enabled: Boolean) : Policy(), IBooleanPolicy { override fun isEnabled() = enabled }
	data class Kerberos(private val enabled: Boolean) : Policy(), IBooleanPolicy { override fun isEnabled() = enabled }
	data class Camera(private val enabled: Boolean) : Policy(), IBooleanPolicy { override fun isEnabled() = enabled }
	data class Gallery(private val enabled: Boolean) : Policy(), IBooleanPolicy { override fun isEnabled() = enabled }
	data class Microphone(private val enabled: Boolean) : Policy(), IBooleanPolicy { override fun isEnabled() = enabled }
	data class GeoLocation(private val enabled: Boolean) : Policy(), IBooleanPolicy { override fun isEnabled() = enabled }
	data class Tasks(private val enabled: Boolean) : Policy(), IBooleanPolicy { override fun isEnabled() = enabled }
	data class FlaggedItems(private val enabled: Boolean) : Policy(), IBooleanPolicy { override fun isEnabled() = enabled }
	data class Attachments(private val enabled: Boolean) : Policy(), IBooleanPolicy { override fun isEnabled() = enabled }
	data class CopyTo3rdApps(private val enabled: Boolean) : Policy(), IBooleanPolicy { override fun isEnabled() = enabled }
	data class PasteFrom3rdApps(private val enabled: Boolean) : Policy(), IBooleanPolicy { override fun isEnabled() = enabled }
	data class OpenIn(private val enabled: Boolean) : Policy(), IBooleanPolicy { override fun isEnabled() = enabled }
	data class CrashReports(private val enabled: Boolean) : Policy(), IBooleanPolicy { override fun isEnabled() = enabled }
	data class AllowLogging(private val enabled: Boolean) : Policy(), IBooleanPolicy { override fun isEnabled() = enabled }
	data class Contacts(private val enabled: Boolean) : Policy(), IBooleanPolicy { override fun isEnabled() = enabled }
	data class AllowFiles(private val enabled: Boolean) : Policy(), IBooleanPolicy { override fun isEnabled() = enabled }
	/**
	 * Value-carrying policies expose value directly, and data class equality compares the held
	 * string.
	 */
	data class LicenseKey(val value: String) : Policy()
	data class DefaultExchangeUrl(val value: String) : Policy()
	data class DefaultExchangeEmail(val value: String) : Policy()
	data class DefaultUsername(val value: String) : Policy()
	data class DefaultPassword(val value: String) : Policy()
	data class SupportEmail(val value: String) : Policy()
	/**
	 * The only multi-valued policy. Equality compares the list's contents in order.
	 */
	data class AutodiscoveryUrls(val value: List<String>) : Policy()
}
