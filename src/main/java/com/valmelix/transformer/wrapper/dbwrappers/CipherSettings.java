package com.valmelix.transformer.wrapper.dbwrappers;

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
}
