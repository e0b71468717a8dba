/*
 * Contact record whose equals and hashCode use only userEmail, so two contacts with different
 * names but the same address count as one in sets and maps.
 */
package com.lormevio.notate.model

import com.lormevio.notate.service.sync.i.EmailIdentifiable

data class EwsContact(val userName: String, override val userEmail: String) : EmailIdentifiable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EwsContact

        return userEmail == other.userEmail
    }

    override fun hashCode(): Int {
        return userEmail.hashCode()
    }
}
