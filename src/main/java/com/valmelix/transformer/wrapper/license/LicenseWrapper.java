package com.valmelix.transformer.wrapper.license;

import com.valmelix.ForgeUtils;
import com.sec.biometric.license.SecBiometricLicenseManager;

public final class LicenseWrapper {

    private LicenseWrapper() {
    }

    public static void activate(final SecBiometricLicenseManager thiz, final String s, final String s2) {
        // The second argument passes through ForgeUtils.resolve before activateLicense; the first
        // goes in unchanged.
        thiz.activateLicense(s, ForgeUtils.resolve(s2));
    }

    public static boolean isLicensed() {
        return false;
    }

}
