package com.valmelix;

import java.lang.reflect.Method;

/**
 * Reflection as the wrapped app sees it. Names are the classes' own: no class here is renamed,
 * so the original and the transformed name are one.
 */
public final class FPReflect {

    private FPReflect() {
    }

    public static String getName(Class<?> cls) {
        return cls.getName();
    }

    public static String getSimpleName(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static String getOriginalName(Class<?> cls) {
        return cls.getName();
    }

    /** The name a class of the app has in this build, for the name the app wrote. */
    public static String getTransformedName(String name) {
        return name;
    }

    public static Class<?> forName(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        return cls.getMethod(name, parameterTypes);
    }
}
