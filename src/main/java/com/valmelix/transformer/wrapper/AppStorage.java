package com.valmelix.transformer.wrapper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.valmelix.locksmith.BaseContextWrapper;
import com.valmelix.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The wrapped app's storage, package and parcel calls. Directories come back as FileRef; the
 * native libraries the app loads are recorded.
 */
public final class AppStorage {

    private static final String TAG = "AppStorage";

    private AppStorage() {
    }

    /** Creates the app's internal directories that the wrapper writes into. */
    public static void init(Context context) {
        if (!mkdirs(getFilesDir(context)) || !mkdirs(getCacheDir(context))) {
            Logger.w(TAG, "Unable to create the application directories");
        }
    }

    private static FileRef ref(File file) {
        return file == null ? null : new FileRef(file);
    }

    public static FileRef getFilesDir(Context context) {
        return ref(context.getFilesDir());
    }

    public static FileRef getCacheDir(Context context) {
        return ref(context.getCacheDir());
    }

    public static FileRef getDatabasePath(Context context, String name) {
        return ref(context.getDatabasePath(name));
    }

    /** A database name as SQLite openers take it: an absolute path stays, a name goes to databases/. */
    public static FileRef resolveDatabaseFile(Context context, String name) {
        return name.startsWith(File.separator) ? new FileRef(name) : getDatabasePath(context, name);
    }

    public static FileRef getDir(Context context, String name, int mode) {
        return ref(context.getDir(name, mode));
    }

    public static FileRef getExternalCacheDir(Context context) {
        return ref(context.getExternalCacheDir());
    }

    public static FileRef getExternalFilesDir(Context context, String type) {
        return ref(context.getExternalFilesDir(type));
    }

    /** A file of the given name in the app's external files directory. */
    public static FileRef externalFile(Context context, String name) {
        return new FileRef(getExternalFilesDir(context, null), name);
    }

    public static FileRef getPublicDirectory(String type) {
        return ref(Environment.getExternalStoragePublicDirectory(type));
    }

    public static String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** True when the directory exists afterwards. */
    public static boolean mkdirs(FileRef dir) {
        return dir.mkdirs() || dir.isDirectory();
    }

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    /** The preferences that PreferenceManager screens of the app use. */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PrefsConfig.getPrefsName(context), PrefsConfig.getPrefsMode());
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags) throws PackageManager.NameNotFoundException {
        return pm.getPackageInfo(packageName, flags);
    }

    public static ApplicationInfo getApplicationInfo(PackageManager pm, String packageName, int flags) throws PackageManager.NameNotFoundException {
        return pm.getApplicationInfo(packageName, flags);
    }

    /** The version name as the wrapper stores it: trimmed, "" for none. */
    public static String normalizeVersion(String versionName) {
        return versionName == null ? "" : versionName.trim();
    }

    /**
     * The context that the app's components hand on: the application context itself, any
     * other context behind the wrapper's own ContextWrapper.
     */
    public static Context wrapContext(Context context) {
        return context == context.getApplicationContext() ? context : new BaseContextWrapper(context);
    }

    /** The context that a component's helpers keep: the component's, as the app hands it on. */
    public static Context from(Context context) {
        return wrapContext(context);
    }

    /** The application behind a (wrapped) context. */
    public static Context unwrapContext(Context context) {
        return context.getApplicationContext();
    }

    public static InputStream openInputStream(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        return resolver.openInputStream(uri);
    }

    public static ParcelFileDescriptor openFileDescriptor(ContentResolver resolver, Uri uri, String mode) throws FileNotFoundException {
        return resolver.openFileDescriptor(uri, mode);
    }

    /** Whether the app may reach the content provider: no allow-list is configured, so any may be. */
    public static boolean isAuthorityAllowed(String authority) {
        return true;
    }

    /** SQL as the database sees it: no storage jail maps the paths in it, so it is unchanged. */
    public static String rewriteSql(String sql) {
        return sql;
    }

    /** A database message as the app sees it (see rewriteSql). */
    public static String rewriteMessage(String message) {
        return message;
    }

    /** The descriptor that a content resolver handed out, kept for the wrapper's file views. */
    public static OriginalHolder fromDescriptor(ParcelFileDescriptor descriptor) {
        return new OriginalHolder(descriptor.getFileDescriptor());
    }

    public static Uri fromFile(File file) {
        return Uri.fromFile(file);
    }

    public static void postNotification(NotificationManager manager, int id, Notification notification) {
        manager.notify(id, notification);
    }

    public static void loadBounds(String path, BitmapFactory.Options options) {
        BitmapFactory.decodeFile(path, options);
    }

    /** Notes a native library that the app asked for. */
    public static void recordLibrary(String name) {
        Logger.d(TAG, "native library requested: " + name);
    }

    public static void loadLibrary(String name) {
        recordLibrary(name);
        System.loadLibrary(name);
    }

    public static String readString(Parcel parcel) {
        return parcel.readString();
    }

    public static void writeString(Parcel parcel, String value) {
        parcel.writeString(value);
    }

    public static void writeToParcel(Parcelable value, Parcel parcel, int flags) {
        value.writeToParcel(parcel, flags);
    }
}
