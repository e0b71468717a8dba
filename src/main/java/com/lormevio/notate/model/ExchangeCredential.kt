package com.lormevio.notate.model

import java.net.URL

/**
 * The account's login (user possibly qualified as "DOMAIN\user") and its EWS endpoint.
 */
data class ExchangeCredential(val credential: Credential, val exchangeUrl: URL) {
    data class Credential(val username: String, val password: String)
}
