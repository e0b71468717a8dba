/*
 * Pass-through field reads: a PackageItemInfo's packageName, and Field.get, which takes null
 * target for static fields and throws IllegalAccessException when access is refused.
 */
package com.valmelix.transformer.wrapper;

import android.content.pm.PackageItemInfo;

import java.lang.reflect.Field;

/** Field reads that the wrapper routes through one place. */
public final class FieldWrappers {
    private FieldWrappers() {
    }

    public static String getPackageItemInfoPackageName(PackageItemInfo info) {
        return info.packageName;
    }

    public static Object get(Field field, Object target) throws IllegalAccessException {
        return field.get(target);
    }
}
