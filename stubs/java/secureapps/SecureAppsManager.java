/*
 * Stand-in for the Secure Apps Manager, the MDM app on the device that the wrapper gates the app
 * on. It is a package signed by one signer (the same certificate as the app), declares the master
 * permission, and answers the key, config and library providers that the wrapper queries, plus the
 * log service it binds. It hands out a random session key. A run or a test installs it into the
 * host's package manager (see SecureAppsInstaller among the tests).
 */
package secureapps;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import com.valmelix.locksmith.LockSmithNames;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.ILogService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;

public final class SecureAppsManager {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The certificate that signs the manager and the app. */
    private static final Signature SIGNER = new Signature(randomBytes(64));

    private static volatile byte[] sessionKey = randomBytes(32);

    private SecureAppsManager() {
    }

    private static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /** The key the manager hands out for the current session. */
    public static byte[] sessionKey() {
        return sessionKey.clone();
    }

    /** A new session: the manager hands out a new random key from now on. */
    public static void newSession() {
        sessionKey = randomBytes(32);
    }

    public static String packageName(Context context) {
        LockSmithNames.initLockSmithNames(context);
        return LockSmithNames.getLocksmithPkgName();
    }

    /** Signs a package (the manager's, and the app's own) with the one shared certificate. */
    public static void sign(PackageInfo info) {
        info.signatures = new Signature[] {SIGNER};
        info.signingInfo = new SigningInfo(3, Collections.singletonList(SIGNER),
                Collections.emptyList(), Collections.singletonList(SIGNER));
    }

    public static PackageInfo packageInfo(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName(context);
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.permissions = new PermissionInfo[] {masterPermission(context)};
        sign(info);
        return info;
    }

    /** The permission that guards the key and the wrapper's broadcasts, declared by the manager. */
    public static PermissionInfo masterPermission(Context context) {
        PermissionInfo permission = new PermissionInfo();
        permission.name = LockSmithNames.getMasterPermission();
        permission.packageName = packageName(context);
        permission.protectionLevel = PermissionInfo.PROTECTION_SIGNATURE;
        return permission;
    }

    public static String keyAuthority() {
        return Uri.parse(LockSmithNames.getKeyUriStart()).getAuthority();
    }

    public static String configAuthority() {
        return LockSmithNames.getConfigProviderUri().getAuthority();
    }

    public static String libraryAuthority() {
        return LockSmithNames.getLibraryUri().getAuthority();
    }

    /** The log service that RemoteLogger binds. */
    public static ComponentName logService(Context context) {
        return new ComponentName(packageName(context), "com.valmelix.logger.LogService");
    }

    /** Hands each app a descriptor of the manager's log file. */
    public static final class LogService extends ILogService.Stub {
        private final File logFile;

        public LogService(File logFile) {
            this.logFile = logFile;
        }

        @Override
        public ParcelFileDescriptor getLogFd(String packageName) {
            try {
                return ParcelFileDescriptor.open(logFile, ParcelFileDescriptor.MODE_WRITE_ONLY
                        | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_APPEND);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException("read only");
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException("read only");
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException("read only");
        }
    }

    /**
     * The key: the request {protocol version, package, version name, version code} comes as the
     * projection; one row {key in Base64, status}. A status names an error: an unknown protocol.
     */
    public static final class KeyProvider extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"key", "status"});
            if (projection == null || projection.length != 4
                    || !Long.toString(LockSmithWrapper.PROTOCOL_VERSION).equals(projection[0])) {
                cursor.addRow(new Object[] {null, "unsupported protocol"});
            } else {
                cursor.addRow(new Object[] {Base64.encodeToString(sessionKey, Base64.NO_WRAP), null});
            }
            return cursor;
        }
    }

    /**
     * The configuration: /isLockSmithValid answers "true" for a package (projection[0]) once the
     * user is logged in, which this manager always is; its other switches are off; appConfig
     * answers an empty configuration.
     */
    public static final class ConfigProvider extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
            String flag = uri.getLastPathSegment();
            if ("esCertAuthServices".equals(flag)) {
                cursor.addRow(new Object[] {""});
            } else {
                cursor.addRow(new Object[] {Boolean.toString("isLockSmithValid".equals(flag))});
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return LockSmithNames.APP_CONFIG_METHOD.equals(method) ? new Bundle() : null;
        }
    }

    /**
     * The wrapper's native libraries: the request {library name, package} comes as the projection;
     * one row {real path, file URI, size, version}, with a null path for a library the manager does
     * not have for this machine. It has the stand-in libraries that the build puts on
     * java.library.path, and serves their bytes through openFile.
     */
    public static final class LibraryProvider extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"path", "uri", "size", "version"});
            File library = find(System.mapLibraryName(projection[0]));
            if (library == null) {
                cursor.addRow(new Object[] {null, null, 0L, 0L});
            } else {
                String abi = selection != null ? selection : System.getProperty("os.arch");
                Uri fileUri = new Uri.Builder().scheme("content").authority(libraryAuthority())
                        .appendPath(abi).appendPath(library.getName()).build();
                cursor.addRow(new Object[] {library.getPath(), fileUri.toString(), library.length(), library.lastModified()});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File library = find(uri.getLastPathSegment());
            if (library == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(library, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        private static File find(String fileName) {
            List<String> dirs = java.util.Arrays.asList(System.getProperty("java.library.path", "").split(File.pathSeparator));
            for (String dir : dirs) {
                File candidate = new File(dir, fileName);
                if (!dir.isEmpty() && candidate.isFile()) {
                    return candidate;
                }
            }
            return null;
        }
    }

    /** Creates the manager's log file in the given directory. */
    public static File logFile(File dir) throws IOException {
        File file = new File(dir, "secure-apps-manager.log");
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        return file;
    }
}
