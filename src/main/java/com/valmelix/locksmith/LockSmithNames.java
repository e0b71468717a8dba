/*
 * Builds and holds the package name, permission names, provider authority and content URIs used to
 * reach a companion package. The strings depend on whether the host app's package name starts with
 * "valmelix.". initLockSmithNames must run before any getter: until then every field except the
 * green-zone dir name (which starts as "") is null, and isAppStation is false.
 */
package com.valmelix.locksmith;

import android.content.Context;
import android.net.Uri;

import com.valmelix.ForgeUtils;

/**
 * Global strings used in various ways
 */
public final class LockSmithNames {

    private static String sPrefix;
    private static String sLocksmithPkgName;
    private static String sExtStorageGreenZoneDir = "";
    private static String sUsbStorageProviderAuth;
    private static String sMasterPermission;
    private static String sTrampolinePermission;
    private static String sKeyUriStart;

    private static Uri sLibraryUri;
    private static Uri sTranslationGetStringUri;
    private static Uri sTranslationShowToastUri;
    private static Uri sTunnelingUri;
    private static Uri sRetireInProgressUri;
    private static Uri sIsLocksmithValidUri;
    private static Uri sInnerTunnelCertUri;
    private static Uri sEsCertAuthServicesUri;
    private static Uri sIsTraceLoggingEnabledUri;
    private static Uri sIgnoreAutoLockAllowedUri;
    private static Uri sVerifyMdmClientPkg;
    private static Uri sConfigProviderUri;
    private static Uri sClipboardUri;
    private static Uri sClipboardPolicyUri;
    private static Uri sAppAnalyticsUri;

    public static final String APP_CONFIG_METHOD = "appConfig";

    private LockSmithNames() {
    }

    public static void initLockSmithNames(final Context context) {
        sPrefix = context.getPackageName().startsWith("valmelix.") ? "valmelix." : "appstation.";
        final String cpzPrefix = sPrefix.equals("valmelix.") ? "com.valmelix." : "com.mobileiron.locksmith.appstation.";
        sLocksmithPkgName = sPrefix.equals("valmelix.") ? "com.valmelix.locksmith" : "com.mobileiron.locksmith.appstation";
        sExtStorageGreenZoneDir = sPrefix.equals("valmelix.") ? "AppConnect" : "AppStation";
        sMasterPermission = sLocksmithPkgName + ".permission.ACCESS_KEY";
        sTrampolinePermission = sLocksmithPkgName + ".permission.TRAMPOLINE";
        // This stays a String prefix rather than a Uri, so callers can append their own path
        // segments to it.
        sKeyUriStart = "content://" + cpzPrefix + "key/";
        sLibraryUri = Uri.parse("content://" + cpzPrefix + "library");
        sTranslationGetStringUri = Uri.parse("content://" + cpzPrefix + "translation/get_string");
        sTranslationShowToastUri = Uri.parse("content://" + cpzPrefix + "translation/show_toast");
        sTunnelingUri = Uri.parse("content://" + cpzPrefix + "config/tunneling");
        sRetireInProgressUri = Uri.parse("content://" + cpzPrefix + "config/retireInProgress");
        sIsLocksmithValidUri = Uri.parse("content://" + cpzPrefix + "config/isLockSmithValid");
        sInnerTunnelCertUri = Uri.parse("content://" + cpzPrefix + "config/innerTunnelCert");
        sEsCertAuthServicesUri = Uri.parse("content://" + cpzPrefix + "config/esCertAuthServices");
        sIsTraceLoggingEnabledUri = Uri.parse("content://" + cpzPrefix + "config/isTraceLoggingEnabled");
        sIgnoreAutoLockAllowedUri = Uri.parse("content://" + cpzPrefix + "config/ignoreAutoLockAllowed");
        sVerifyMdmClientPkg = Uri.parse("content://" + cpzPrefix + "config/verifyMDMClientPackage");
        sConfigProviderUri = Uri.parse("content://" + cpzPrefix + "config");
        // The clipboard URIs end with the companion package name as their last path segment, so
        // they depend on sLocksmithPkgName being set first.
        sClipboardUri = Uri.parse("content://" + cpzPrefix + "clipboard/clipboard/"
                + sLocksmithPkgName);
        sClipboardPolicyUri = Uri.parse("content://" + cpzPrefix + "clipboard/policy/"
                + sLocksmithPkgName);
        sAppAnalyticsUri = Uri.parse("content://" + cpzPrefix + "mdm.appanalytics");
        sUsbStorageProviderAuth = sLocksmithPkgName + ".usbstorage.documents";
        // This is called last, after every field is assigned, so anything it reads through these
        // getters sees the initialized values.
        ForgeUtils.init();
    }

    public static String getPrefix() {
        return sPrefix;
    }

    public static String getLocksmithPkgName() {
        return sLocksmithPkgName;
    }

    public static String getGreenZoneDirName() {
        return sExtStorageGreenZoneDir;
    }

    public static String getMasterPermission() {
        return sMasterPermission;
    }

    public static String getTrampolinePermission() {
        return sTrampolinePermission;
    }

    public static String getKeyUriStart() {
        return sKeyUriStart;
    }

    public static Uri getLibraryUri() {
        return sLibraryUri;
    }

    public static Uri getTranslationGetStringUri() {
        return sTranslationGetStringUri;
    }

    public static Uri getTranslationShowToastUri() {
        return sTranslationShowToastUri;
    }

    public static Uri getTunnelingUri() {
        return sTunnelingUri;
    }

    public static Uri getRetireInProgressUri() {
        return sRetireInProgressUri;
    }

    public static Uri getIsLocksmithValidUri() {
        return sIsLocksmithValidUri;
    }

    public static Uri getInnerTunnelCertUri() {
        return sInnerTunnelCertUri;
    }

    public static Uri getEsCertAuthServicesUri() {
        return sEsCertAuthServicesUri;
    }

    public static Uri getIsTraceLoggingEnabledUri() {
        return sIsTraceLoggingEnabledUri;
    }

    public static Uri getIgnoreAutoLockAllowedUri() {
        return sIgnoreAutoLockAllowedUri;
    }

    public static Uri getVerifyMdmClientPkg() {
        return sVerifyMdmClientPkg;
    }

    public static Uri getConfigProviderUri() {
        return sConfigProviderUri;
    }

    public static Uri getClipboardUri() {
        return sClipboardUri;
    }

    public static Uri getClipboardPolicyUri() {
        return sClipboardPolicyUri;
    }

    public static Uri getAppAnalyticsUri() {
        return sAppAnalyticsUri;
    }

    public static String getUsbStorageProviderAuth() {
        return sUsbStorageProviderAuth;
    }

    /**
     * This compares against the literal prefix, so it returns false both before init (sPrefix is
     * null) and for the "valmelix." family.
     */
    public static boolean isAppStation() {
        return "appstation.".equals(sPrefix);
    }
}
