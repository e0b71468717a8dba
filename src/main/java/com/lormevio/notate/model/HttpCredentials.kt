package com.lormevio.notate.model

/**
 * User, password and (upper-case) domain for an HTTP client's NTLM or Basic authentication.
 */
data class HttpCredentials(val userName: String, val password: String, val domainName: String)
