package com.valmelix.locksmith;

import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Represents all known trusted packages.
 */
public final class TrustedPackages {
    private static final String PLATFORM_PACKAGE = "android";

    /**
     * @return a string array of the packages to place in the hard coded list.
     */
    private static String[] defaultPackageList() { return new String[0]; }

    /**
     * Built from defaultPackageList, which returns no entries, so this set is empty and
     * isTrustedPackage returns false for every name, null included.
     */
    private static final Set<String> TRUSTED_PACKAGES =
            new HashSet<String>(Arrays.asList(defaultPackageList()));

    private TrustedPackages() {
    }

    /**
     * Determines if the given package is a trusted package signed by the platform.
     */
    public static boolean isPlatformSigned(PackageManager pm, String callingPackage) {
        // Checked first, so packages outside the set never reach the signature lookup.
        if (!isTrustedPackage(callingPackage)) {
            return false;
        }

        int result = pm.checkSignatures(PLATFORM_PACKAGE, callingPackage);
        return result >= PackageManager.SIGNATURE_MATCH;
    }

    public static boolean isTrustedPackage(String packageName) {
        return TRUSTED_PACKAGES.contains(packageName);
    }

    public static Set<String> knownPackages() {
        return java.util.Collections.unmodifiableSet(TRUSTED_PACKAGES);
    }

}
