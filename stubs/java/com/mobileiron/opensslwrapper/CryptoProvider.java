/*
 * Stand-in for the OpenSSL wrapper library that the Secure Apps Manager ships as native code and
 * that no registry serves: only the members the wrapper calls, handing TLS on to the JDK (JSSE).
 */
package com.mobileiron.opensslwrapper;

public final class CryptoProvider {

    private CryptoProvider() {
    }

    /** The native cipher set-up and tear-down; the JDK's ciphers need neither. */
    public static void initCipher() {
    }

    public static void cleanCipher() {
    }
}
