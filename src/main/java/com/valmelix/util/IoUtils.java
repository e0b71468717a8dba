package com.valmelix.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;

import com.valmelix.locksmith.LockSmithNames;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.locksmith.SignatureVerifier;
import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.AppStorage;
import com.valmelix.transformer.wrapper.PrefsConfig;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class IoUtils {
	
	private static final String TAG = "c";
    private static final boolean daggerOnClasspath = isDaggerOnClasspath();

    private IoUtils() {}

    public static boolean deleteRecursively(File file) {
        if (file.exists() && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) return true;
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    public static long skipFully(InputStream inputStream, long offset) throws IOException {
    	long skipped = inputStream.skip(offset);
    	while (skipped < offset) {
    		long n = inputStream.skip(offset - skipped);
    		if (n <= 0) {
    			if (inputStream.read() == -1) break;
    			n = 1;
    		}
    		skipped += n;
    	}
    	return skipped;
    }

    public static boolean closeQuietly(ServerSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignore) {
                return false;
            }
        }
        return true;
    }

    public static boolean closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignore) {
                return false;
            }
        }
        return true;
    }

    public static boolean closeQuietly(ParcelFileDescriptor descriptor) {
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignore) {
                return false;
            }
        }
        return true;
    }

    public static boolean closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
                return false;
            }
        }
        return true;
    }

    public static boolean sleep(long duration, TimeUnit timeUnit) {
        try {
            timeUnit.sleep(duration);
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    public static PersistableBundle toPersistableBundle(Bundle src) {
        if (src == null) return null;
        PersistableBundle dst = new PersistableBundle(src.size());
        for (String key : src.keySet()) {
            Object value = src.get(key);
            //noinspection ChainOfInstanceofChecks
            if (value instanceof Integer) {
                dst.putInt(key, (Integer) value);
            } else if (value instanceof int[]) {
                dst.putIntArray(key, (int[]) value);
            } else if (value instanceof Long) {
                dst.putLong(key, (Long) value);
            } else if (value instanceof long[]) {
                dst.putLongArray(key, (long[]) value);
            } else if (value instanceof Double) {
                dst.putDouble(key, (Double) value);
            } else if (value instanceof double[]) {
                dst.putDoubleArray(key, (double[]) value);
            } else if (value instanceof String) {
                dst.putString(key, (String) value);
            } else if (value instanceof String[]) {
                dst.putStringArray(key, (String[]) value);
            } else if (value instanceof PersistableBundle) {
                dst.putPersistableBundle(key, (PersistableBundle) value);

                // Any other value type is rejected.
            } else {
                throw new IllegalArgumentException(
                        "Bad value in PersistableBundle key=" + key + " value=" + value);
            }
        }
        return dst;
    }

    public static boolean isSystemHandler(PackageManager pm, Intent intent) {
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos.size() == 1) {
            ResolveInfo resolveInfo = resolveInfos.get(0);
            if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.applicationInfo != null) {
                return (resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
            } else {
                String message = String.format(
                        "Failed to get ApplicationInfo: intent = %s, , ActivityInfo = %s",
                        intent, resolveInfo.activityInfo);
                Logger.i(TAG, message);
            }
        } else {
            Logger.w(TAG, "Device has more than one or zero activity could handle intent = " + intent);
        }
        return false;
    }

    public static boolean stackContains(String className) {
        final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].getClassName().startsWith(className)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isDaggerOnClasspath() {
        boolean isOnClasspath = false;
        try {
            Class.forName("com.squareup.dagger.internal.loaders.ReflectiveAtInjectBinding");
            isOnClasspath = true;
        } catch (ClassNotFoundException e) {
            isOnClasspath = false;
        }
        return isOnClasspath;
    }

    public static boolean isDaggerActive() {
        return daggerOnClasspath && stackContains("com.squareup.dagger");
    }

    public static void injectSharedPreferences(
            PreferenceManager preferenceManager, Context context){
        Class<?> clazz = preferenceManager.getClass();
        try {
            for(Field field : clazz.getDeclaredFields()){
                if(field.getType().equals(
                        SharedPreferences.class)){
                    preferenceManager.setSharedPreferencesName(
                            PrefsConfig.getPrefsName(context));
                    preferenceManager.setSharedPreferencesMode(
                            PrefsConfig.getPrefsMode());
                    field.setAccessible(true);
                    SharedPreferences prefs = AppStorage.getPreferences(context);
                    field.set(preferenceManager, prefs);
                    return;
                }
            }
        } catch (IllegalAccessException e) {
            Logger.e(TAG,
                    "Cannot inject custom SharedPreferences", e);
        }
    }

    public static PreferenceManager newPreferenceManager(Context context){
        try {
            Constructor<PreferenceManager> ctor = PreferenceManager.class
                    .getDeclaredConstructor(Context.class);
            ctor.setAccessible(true);
            return ctor.newInstance(context);
        } catch (NoSuchMethodException | IllegalAccessException
                | InstantiationException | InvocationTargetException e) {
            Logger.e(TAG,
                    "Cannot create PreferenceManager instance by force", e);
        }
        return null;
    }

    public static char[] decodeUtf8(byte[] array){
        ByteBuffer byteBuffer = ByteBuffer.wrap(array);
        CharBuffer charBuffer = StandardCharsets.UTF_8.decode(byteBuffer);
        char[] chars = Arrays.copyOfRange(charBuffer.array(), charBuffer.position(), charBuffer.limit());
        Arrays.fill(charBuffer.array(), '\u0000');
        Arrays.fill(byteBuffer.array(), (byte)0);
        return chars;
    }

    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while(true) {
            final int r = inputStream.read(buf, 0, buf.length);
            if(r == -1) break;
            bo.write(buf, 0, r);
        }

        return bo.toByteArray();
    }

    public static byte[] uuidToBytes(UUID uuid){
        byte[] buff = new byte[16];
        ByteBuffer bb = ByteBuffer.wrap(buff);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return bb.array();
    }

    public static boolean hasLockSmithPrefix(final Object str){
        return str.toString().startsWith(LockSmithNames.getPrefix());
    }
    public static String withLockSmithPrefix(final String input){
        return LockSmithNames.getPrefix() + input;
    }

    public static String stripLockSmithPrefix(final String input){
        return (hasLockSmithPrefix(input)) ?
                input.substring(LockSmithNames.getPrefix().length()) : input;
    }

    public static void verifySignatures(Context context) {
        try {
            final String LocksmithPkgName = LockSmithNames.getLocksmithPkgName();
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures.length != 1 || !SignatureVerifier
                    .hasMatchingSignature(context, signatures[0])) {
                throw new RuntimeException("Unexpected signature");
            }
            if (pm.checkSignatures(context.getPackageName(), LocksmithPkgName)
                    < PackageManager.SIGNATURE_MATCH) {
                throw new RuntimeException("Unexpected signature");
            }
            PackageInfo packageInfo2 = pm.getPackageInfo(
                    LocksmithPkgName, PackageManager.GET_SIGNATURES);
            Signature[] signatures2 = packageInfo2.signatures;
            if (signatures2.length != 1) {
                throw new RuntimeException("Unexpected signature");
            }
            PermissionInfo permissionInfo = context.getPackageManager().getPermissionInfo(
                    LockSmithNames.getTrampolinePermission(), 0);
            if (!permissionInfo.packageName.equals(LocksmithPkgName)) {
                throw new RuntimeException("Unexpected signature");
            }

        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isPackageInstalled(String packagename) {
        PackageManager pm = LockSmithWrapper.appContext.getPackageManager();
        try {
            pm.getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
