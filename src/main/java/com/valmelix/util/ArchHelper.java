/*
 * Asks native code, loaded at class initialization, whether the device is arm64.
 */
package com.valmelix.util;

public final class ArchHelper {

	static {
		System.loadLibrary("fp_empty");
	}

    private ArchHelper() {}

    public static boolean isArm64Device() {
		return isArm64();
    }
	
	private static native boolean isArm64();
}
