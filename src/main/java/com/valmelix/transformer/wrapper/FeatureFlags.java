package com.valmelix.transformer.wrapper;

/** Switches of the wrapping that the build fixes. */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /** Whether the app may start processes (Runtime.exec) inside the native jail: off. */
    public static boolean isRuntimeExecEnabled() {
        return false;
    }
}
