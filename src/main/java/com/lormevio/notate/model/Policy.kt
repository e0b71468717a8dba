package com.lormevio.notate.model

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
