/*
 * Reads values from the app's manifest meta-data bundle, fetched through AppStorage with
 * GET_META_DATA, and casts them to the requested type. Every public getter goes through readKey,
 * which gives null when the package lookup fails or the app has no meta-data.
 */
package com.lormevio.notate.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valmelix.transformer.wrapper.AppStorage;

public class ManifestMetadataUtils {
    private static Object readKey(String key, Context context) {
        try {
            ApplicationInfo appInfo = AppStorage.getApplicationInfo(context.getPackageManager(), AppStorage.getPackageName(context), PackageManager.GET_META_DATA);

            if(appInfo.metaData == null) {
                return null;
            }

            return appInfo.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
    public static String getString(Context context, String key) {
        return (String) readKey(key, context);
    }

    public static int getInt(Context context, String key) {
        return (int) readKey(key, context);
    }

    public static Boolean getBoolean(Context context, String key) {
        Boolean value = (Boolean) readKey(key, context);
        // A missing key, or any other null from readKey, becomes false rather than null.
        return value == null ? false : value.booleanValue();
    }

    public static Object get(Context context, String key) {
        return readKey(key, context);
    }
}
