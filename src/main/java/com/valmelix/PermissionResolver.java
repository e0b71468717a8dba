package com.valmelix;

import android.content.ContentProvider;

/**
 * Permissions of the app's providers, and the facts about the wrapping of this build that the
 * remote log reports. This build was not produced by the wrapping tool.
 */
public final class PermissionResolver {

    private PermissionResolver() {
    }

    public static String readPermission(ContentProvider provider) {
        return provider.getReadPermission();
    }

    public static String writePermission(ContentProvider provider) {
        return provider.getWritePermission();
    }

    /** Whether the provider class may only be reached by the app itself for this authority. */
    public static boolean isAccessRestricted(Class<?> providerClass, String authority) {
        return false;
    }

    public static String getWrappingTime() {
        return "not wrapped";
    }

    public static String getWrappingArgs() {
        return "";
    }

    public static int getOriginalVersionCode() {
        return 0;
    }

    public static String getOriginalHash() {
        return "";
    }
}
