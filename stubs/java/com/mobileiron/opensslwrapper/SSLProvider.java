/*
 * Stand-in for the OpenSSL wrapper library that the Secure Apps Manager ships as native code and
 * that no registry serves: only the members the wrapper calls, handing TLS on to the JDK (JSSE).
 */
package com.mobileiron.opensslwrapper;

public final class SSLProvider {

    private SSLProvider() {
    }

    /** The native library's set-up; JSSE needs none. */
    public static void nativeInitSSL() {
    }
}
