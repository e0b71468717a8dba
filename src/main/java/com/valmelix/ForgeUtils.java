package com.valmelix;

import android.net.Uri;
import android.provider.ContactsContract;

import com.valmelix.locksmith.key.KeyManager;
import com.valmelix.transformer.wrapper.dbwrappers.CipherSettings;

/**
 * Names of the wrapped app as the platform sees them and as the app wrote them. This build is not
 * renamed (package, authorities and account types are the app's own), so both are the same.
 */
public final class ForgeUtils {

    private ForgeUtils() {
    }

    /** Called once the wrapper's names are set (LockSmithNames); with no renaming there is no table to load. */
    public static void init() {
    }

    /** The package name the app wrote for a package name on the device. */
    public static String originalPackageName(String packageName) {
        return packageName;
    }

    /** The package name on the device for a package name the app wrote. */
    public static String transformPackageName(String packageName) {
        return packageName;
    }

    /** The URI a provider of the app receives for a URI the platform passed in. */
    public static Uri wrapUri(Uri uri) {
        return uri;
    }

    /** The URI as the app wrote it, for a URI that its provider received. */
    public static Uri unwrapUri(Uri uri) {
        return uri;
    }

    /** The name on the device for a name the app wrote (a package or an authority). */
    public static String resolve(String name) {
        return name;
    }

    /** Whether the URI names a renamed provider of the app: none is renamed here. */
    public static boolean isForgeUri(Uri uri) {
        return false;
    }

    /** The URI on the device for a URI that names a renamed provider. */
    public static Uri resolveUri(Uri uri) {
        return uri;
    }

    /** The URI as a provider on the device takes it, for a URI the app wrote. */
    public static Uri toInternalUri(Uri uri) {
        return uri;
    }

    /** The URI as the app wrote it, for a URI a provider on the device answered. */
    public static Uri toExternalUri(Uri uri) {
        return uri;
    }

    public static String toInternalAuthority(String authority) {
        return authority;
    }

    /** The URI a content operation of the app goes to. */
    public static Uri translateUri(Uri uri) {
        return uri;
    }

    /** The form in which a URI from the platform is compared with the app's own. */
    public static Uri normalizeUri(Uri uri) {
        return uri;
    }

    /** The account type on the device for an account type the app wrote. */
    public static String translateAccountType(String accountType) {
        return accountType;
    }

    public static boolean isContactsAuthority(String authority) {
        return ContactsContract.AUTHORITY.equals(authority) || "contacts".equals(authority);
    }

    /**
     * The key of the app's encrypted databases: derived from the session key that the Secure Apps
     * Manager hands out (asked again with fromManager), or null while there is none.
     */
    public static String resolveKey(boolean fromManager) {
        byte[] key = KeyManager.getKey(fromManager);
        return key == null ? null : CipherSettings.rawKey(key);
    }
}
