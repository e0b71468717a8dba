/*
 * Computes SHA-1 digests of strings, encoded as ISO-8859-1, returned either as lowercase hex text
 * or as raw digest bytes.
 */
package com.lormevio.notate.model;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SimpleSHA1 {
	/**
	 * Writes two hex digits per byte, high nibble first; for example 0xA5 gives "a" then "5". A
	 * 20-byte SHA-1 digest therefore becomes 40 characters.
	 */
	private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            
            // Runs twice per byte: the counter check is false on its second pass, after the low
            // nibble has been appended.
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }
    
    public static String SHA1(String text)
    throws NoSuchAlgorithmException, UnsupportedEncodingException  {
    	return convertToHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes("iso-8859-1")));
    }
    
    public static byte[] rawSHA1(String text)
    throws NoSuchAlgorithmException, UnsupportedEncodingException  {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        // Hashes text.length() bytes of the encoded array, starting at offset 0.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] sha1hash = md.digest();
        return sha1hash;
    }
}
