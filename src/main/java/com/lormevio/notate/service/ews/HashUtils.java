/*
 * Turns a string into the lowercase hex MD5 of its bytes, 32 characters long, or an empty string
 * if MD5 is unavailable.
 */
package com.lormevio.notate.service.ews;

import com.valmelix.logger.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils
{
	//prevent Instantiation
	private HashUtils()
	{
		// no-op
	}

	public static final String md5(final String s) {

		try {

			final MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, and a null string throws
			// NullPointerException here.
			digest.update(s.getBytes());

			final byte[] messageDigest = digest.digest();
			final StringBuilder hexString = new StringBuilder();

			for (byte b : messageDigest) {
				// Masking with 0xFF keeps negative bytes positive, and the loop pads to two
				// digits. For example, byte -1 gives "ff" and byte 10 gives "a", padded to "0a".
				String h = Integer.toHexString(0xFF & b);
				while (h.length() < 2) {
					h = "0" + h;
				}
				hexString.append(h);
			}
			return hexString.toString();
		} catch(final NoSuchAlgorithmException ex) {
			Logger.printStackTrace(ex);
		}
		// Reached only after NoSuchAlgorithmException has been logged.
		return "";
	}
}
