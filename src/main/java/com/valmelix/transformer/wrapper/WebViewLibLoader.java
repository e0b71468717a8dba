/*
 * Prepares the app-private slibs directory, has native code write a transformed copy of
 * libwebviewchromium.so from the external storage root into it, and loads that copy with
 * System.load. clearTransformedData asks native code to clear the same directory. The remaining
 * methods are fixed build switches that return constants.
 */
package com.valmelix.transformer.wrapper;

import android.os.Environment;

import com.valmelix.locksmith.JNIUtils;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.Logger;

import java.io.File;

public final class WebViewLibLoader {
    public static final String LOG_TAG = "Transformer";
    public static final String SLIBS_DIR_NAME = "slibs";

    private WebViewLibLoader() {
    }

    /**
     * Passes the application context held by LockSmithWrapper and mode 0 to AppStorage.getDir; the
     * load and clear paths both use this directory.
     */
    private static FileRef getSlibsDir() {
        return AppStorage.getDir(LockSmithWrapper.appContext, SLIBS_DIR_NAME,
                0);
    }

    public static void clearTransformedData() {
        JNIUtils.clearData(getSlibsDir().getFile().getAbsolutePath());
    }

    /**
     * Volatile so a value written on one thread is seen by others; starts at -1.
     */
    public static volatile int loadState = -1;

    public static void loadTransformedWebViewLib() {
        FileRef slibsDir = getSlibsDir();
        AppStorage.mkdirs(slibsDir);
        // A failed mkdirs is only logged; the method goes on and the native transform reports its
        // own result.
        if (!slibsDir.exists()) {
            Logger.e(LOG_TAG, "WebView: Unable to create slibs directory");
        }
        String sourceLibPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/libwebviewchromium.so";
        File newLib = new File(slibsDir.getFile(), "libwebviewchromium.so");
        // Any earlier copy is removed first so the transform writes a fresh file; a failed delete
        // is logged at debug level and the run continues.
        if (newLib.exists()) {
            if (!newLib.delete()) {
                Logger.d(LOG_TAG, "Unable to delete old transformed library");
            }
        }
        if (!JNIUtils.transformLib(sourceLibPath, newLib.getAbsolutePath())) {
            // On failure a RuntimeException is built only to log its stack trace; nothing is
            // thrown and no library is loaded.
            Logger.printStackTrace(new RuntimeException("Couldn't resolve: "
                    + sourceLibPath));
        } else {
            // System.load needs an absolute path, which getAbsolutePath supplies.
            System.load(newLib.getAbsolutePath());
        }
    }

    public static boolean isFeatureB() {
        return false;
    }

    public static boolean isFeatureC() {
        return false;
    }

    public static boolean isFeatureD() {
        return true;
    }

    public static boolean isFeatureE() {
        return false;
    }

    public static boolean isFeatureF() {
        return false;
    }

    public static boolean isFeatureG() {
        return false;
    }

    public static boolean isFeatureH() {
        return true;
    }

    public static boolean isFeatureI() {
        return true;
    }

    public static boolean isFeatureJ() {
        return false;
    }

    public static boolean isFeatureK() {
        return false;
    }

    public static boolean isFeatureL() {
        return false;
    }

    // The switches that the transformer set for this build, by name. The native layers they turn
    // on (file jails, TCP tunnel, JNI and function patching, the fpw library, the caching and
    // lazy-load tweaks) are not in this build, so each is off.
    public static boolean isNativeDebugEnabled() {
        return false;
    }

    public static boolean isStubWrappersEnabled() {
        return false;
    }

    public static boolean isVfsEnabled() {
        return false;
    }

    public static boolean isTcpTunnelEnabled() {
        return false;
    }

    public static boolean isJniPatchingEnabled() {
        return false;
    }

    public static boolean useFpwLibrary() {
        return false;
    }

    public static boolean shouldDisableForksafeMutex() {
        return false;
    }

    public static boolean shouldDisableCaching() {
        return false;
    }

    public static boolean shouldDisableLazyLoad() {
        return false;
    }
}
