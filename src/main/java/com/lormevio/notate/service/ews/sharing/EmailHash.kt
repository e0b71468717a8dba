/*
 * Hashes an email address with SHA-256 into 64 lowercase hex characters, held in a data class that
 * compares by that string; both calculate overloads share one path.
 */
package com.lormevio.notate.service.ews.sharing

import com.lormevio.notate.service.sync.i.EmailIdentifiable
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Locale

data class EmailHash(val hash: String) {
    companion object {
        fun calculate(email: String): EmailHash {
            return EmailHash(sha256(email))
        }

        fun calculate(emailIdentifiable: EmailIdentifiable): EmailHash {
            return EmailHash(sha256(emailIdentifiable.userEmail))
        }

        private fun sha256(source: String): String {
            val digest = MessageDigest.getInstance("SHA-256")
            val encoded = digest.digest(source.lowercase(Locale.ROOT).toByteArray(StandardCharsets.UTF_8))

            return bytesToHex(encoded)
        }

        private fun bytesToHex(source: ByteArray): String {
            return StringBuilder().also {
                for (byte in source) {
                    // For a Byte, %02x prints the unsigned value, so -1 becomes "ff" and 10
                    // becomes "0a".
                    it.append(String.format("%02x", byte))
                }
            }.toString()
        }
    }
}
