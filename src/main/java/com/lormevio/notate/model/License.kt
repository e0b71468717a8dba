/*
 * Validates a Base64 license key once, at construction: the first 256 decoded bytes are a
 * signature and the rest is a UTF-8 JSON payload. The embedded public key decrypts the signature,
 * and the result must match SimpleSHA1.rawSHA1 of the payload text. The payload's expirationDate
 * must also lie in the future. policyValue then reads entries from the parsed payload.
 */
package com.lormevio.notate.model

import android.util.Base64
import com.valmelix.FPReflect
import org.json.JSONObject
import timber.log.Timber
import java.nio.charset.Charset
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.util.Calendar
import javax.crypto.Cipher

internal class License(licenseKey: String) {

	private lateinit var payload: JSONObject
	val isValid: Boolean

	/**
	 * Any exception here, such as a decoded key shorter than 256 bytes, malformed JSON or a
	 * missing expirationDate, goes to the catch. isValid then stays false and the payload is left
	 * empty.
	 */
	init {
		var isValid = false
		try {
			// The key holds a 256-byte signature followed by the UTF-8 JSON payload
			val dataAndSignature = Base64.decode(licenseKey, Base64.NO_WRAP)
			val sign = ByteArray(256)
			System.arraycopy(dataAndSignature, 0, sign, 0, 256)
			val dataAsString = String(dataAndSignature, 256, dataAndSignature.size - 256, Charset.forName("UTF-8"))
			val isValidSignature = isValidSignature(sign, dataAsString)
			payload = JSONObject(dataAsString)
			val expirationDate = ISO8601.toCalendar(payload.getString("expirationDate")).timeInMillis
			// The expiry must be strictly later than now; a matching signature alone does not make
			// the license valid.
			isValid = isValidSignature && expirationDate > Calendar.getInstance().timeInMillis
		} catch (e: Exception) {
			payload = JSONObject()
			Timber.tag(TAG).e(e, "Can't validate expiration date")
		}
		this.isValid = isValid
	}

	/**
	 * Returns null when the key is absent, which is every key after a failed parse. getBoolean
	 * throws if the stored value can't be read as a boolean.
	 */
	fun policyValue(key: String): Boolean? =
		if (payload.has(key))
			payload.getBoolean(key)
		else
			null

	private fun isValidSignature(sign: ByteArray, data: String): Boolean {
		val signer = Cipher.getInstance("RSA/None/PKCS1Padding")

		// Drops the PEM header and footer lines and joins the remaining lines into one Base64
		// string for X509EncodedKeySpec.
		val nonTerminatedRsaPrivateKey = PublicKey
			.split("\n")
			.filter { it: String -> !it.startsWith("-----") }
			.joinToString("")

		val keySpec = X509EncodedKeySpec(Base64.decode(nonTerminatedRsaPrivateKey.toByteArray(), Base64.DEFAULT))
		val keyFactory = KeyFactory.getInstance("RSA")
		val publicKey = keyFactory.generatePublic(keySpec)

		signer.init(Cipher.DECRYPT_MODE, publicKey)
		val result = signer.doFinal(sign)
		val sha1 = SimpleSHA1.rawSHA1(data)
		return sha1.contentEquals(result)
	}

	companion object {
		private val TAG = FPReflect.getSimpleName(License::class.java)
		private const val PublicKey =
			"""-----BEGIN PUBLIC KEY-----
MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvLQuthUoq7P3AZrKSiIg
bbb1MGXZREN+u6RpdGDEv2FFmuZbPoJEqzS84l0FZ1kgkvfx0khEn+v+DWSBv7rx
ygt1ikH0dhEz/WCNXcytHyEcdTWd6SoZOHxFKPm2JtMAyjdscQ9ZwNkJNfUnZf3N
7eLd3e8BZUoD1W4ULKQop8CjTiM+m3H0Rqyewg8/PtnJm4wbZDS/q9Y+ilwR36Tt
xSS8B0lV0oh9BGt44J8kQvs5C82U7ZMPuTfNi+nMNKFjbYmc2NRSqFjnUOqYoaRi
eSWFEEXRipB+sUBFH1uawHoeFWS19/SvA4zJ9bxCBFfh6ZbUuZDAXLd3ZJpX9UB0
2QIDAQAB
-----END PUBLIC KEY-----"""
	}
}
