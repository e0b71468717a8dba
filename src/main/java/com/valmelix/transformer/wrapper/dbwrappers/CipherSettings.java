package com.valmelix.transformer.wrapper.dbwrappers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** How the app's encrypted databases are opened. */
public final class CipherSettings {

    private CipherSettings() {
    }

    /**
     * Whether SQLCipher's crypto runs inside the native file layer (VFS) rather than in its own
     * library: not in this build, which has no native file layer.
     */
    public static boolean isNativeCryptoEnabled() {
        return false;
    }

    /** SQLCipher keeps its memory security on: no setting of this build turns it off. */
    public static boolean isMemorySecurityDisabled() {
        return false;
    }

    /** The key for a database that the app opens with its own password. */
    public static String fromKey(String password) {
        return password == null ? null : rawKey(password.getBytes(StandardCharsets.UTF_8));
    }

    /** A 256-bit raw SQLCipher key (x'...') made from the given secret. */
    public static String rawKey(byte[] secret) {
        try {
            StringBuilder key = new StringBuilder("x'");
            for (byte b : MessageDigest.getInstance("SHA-256").digest(secret)) {
                key.append(String.format("%02x", b));
            }
            return key.append('\'').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
