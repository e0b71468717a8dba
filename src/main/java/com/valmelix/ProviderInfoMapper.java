package com.valmelix;

import android.content.pm.PackageItemInfo;
import android.content.pm.ProviderInfo;

/**
 * Maps the provider entries of the app between the platform's names and the app's own. The
 * authorities are not renamed in this build, so the entries pass unchanged.
 */
public final class ProviderInfoMapper {

    private ProviderInfoMapper() {
    }

    public static Object mapInfo(PackageItemInfo info) {
        return info;
    }

    public static ProviderInfo unmapInfo(ProviderInfo info) {
        return info;
    }

    public static String mapAuthority(String authority) {
        return ForgeUtils.originalPackageName(authority);
    }
}
