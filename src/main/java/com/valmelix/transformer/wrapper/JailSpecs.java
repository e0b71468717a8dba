package com.valmelix.transformer.wrapper;

import android.os.Environment;

import com.valmelix.locksmith.LockSmithNames;
import com.valmelix.locksmith.LockSmithWrapper;

/**
 * The storage jails of the wrapped app: its internal data directory, and on external storage the
 * green-zone folder of the app. Paths inside a jail are seen by the app under their real names
 * here, since no native layer remaps them.
 */
public final class JailSpecs {

    /** One jailed directory: its target path and whether the app may write there. */
    public static final class JailSpec {
        public final String targetPath;
        public final boolean writable;
        public final boolean external;

        public JailSpec(String path) {
            this(path, path, false, false);
        }

        public JailSpec(String path, String targetPath, boolean writable, boolean external) {
            this.targetPath = targetPath;
            this.writable = writable;
            this.external = external;
        }
    }

    private static volatile String internalJail;
    private static volatile String[] externalJails = new String[0];

    private JailSpecs() {
    }

    /** Works the jails out again from the app context (after start and on package changes). */
    public static synchronized void reload() {
        internalJail = LockSmithWrapper.appContext.getApplicationInfo().dataDir;
        String greenZone = LockSmithNames.getGreenZoneDirName();
        externalJails = new String[] {
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + greenZone + "/"
                        + LockSmithWrapper.appContext.getPackageName()};
    }

    public static String getInternalJails() {
        return internalJail;
    }

    public static String[] getExternalJails() {
        return externalJails.clone();
    }

    /** The path as the app sees it; with no remapping, the real path. */
    public static String toVirtualPath(String path) {
        return path;
    }
}
