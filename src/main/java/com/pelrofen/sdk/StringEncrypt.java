/*
 * Hashes a string's bytes, taken in the platform default charset, with the named MessageDigest
 * algorithm; SHA-256 is used when the name is null or empty. It returns lowercase hex from
 * bytes2Hex, or null for an unknown algorithm. main hashes a fixed sample and prints the result.
 */
package com.pelrofen.sdk;

import com.valmelix.logger.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringEncrypt{
    public static String Encrypt(String strSrc, String encName) {
        MessageDigest md = null;
        String strDes = null;
        byte[] bt = strSrc.getBytes();
        try {
            if (encName == null || encName.equals("")) {
                encName = "SHA-256";
            }
            md = MessageDigest.getInstance(encName);            
            md.update(bt);
            strDes = bytes2Hex(md.digest()); //to HexString 
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        return strDes;
    }
    
    /**
     * Adds a leading zero to single-digit values so each byte yields two characters: 0x0A gives
     * "0a".
     */
    public static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }
    
    public static void main(String[] args) {
        String hString = Encrypt("657485sdffdsaf11111111111111111", "");
        Logger.println(System.out, hString);
    }
}
