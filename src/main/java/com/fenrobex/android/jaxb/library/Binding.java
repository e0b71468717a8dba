/*
 * Holds the reflection and text conversion that the composer and parser share. fields decides
 * which fields are bound and in what order, and isScalar decides whether a value is plain text or
 * a nested object. format and convert turn scalars into text and back: dates go out in UTC and
 * enums by constant name, and convert reads both forms.
 */
package com.fenrobex.android.jaxb.library;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeFactory;

/**
 * Reflection and scalar helpers shared by the composer and the parser.
 */
public final class Binding {

    private Binding() {
    }

    /**
     * Bound fields of a class: superclass fields first, each class's fields sorted by name, which
     * gives the element order when composing.
     */
    public static List<Field> fields(Class<?> clazz) {
        List<Field> result = new ArrayList<>();
        if (clazz == null || clazz == Object.class) {
            return result;
        }
        // Recursing first puts inherited fields ahead of the class's own, so a base class's
        // elements are written first.
        result.addAll(fields(clazz.getSuperclass()));
        Field[] declared = clazz.getDeclaredFields();
        // getDeclaredFields has no fixed order, so sorting makes it stable: fields alpha and zeta
        // are always handled alpha first.
        Arrays.sort(declared, Comparator.comparing(Field::getName));
        for (Field f : declared) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            // A wrapper annotation alone does not bind a field.
            if (f.isAnnotationPresent(Annotations.XmlElement.class)
                    || f.isAnnotationPresent(Annotations.XmlAttribute.class)
                    || f.isAnnotationPresent(Annotations.XmlValue.class)) {
                // Lets the composer and parser read and set private fields.
                f.setAccessible(true);
                result.add(f);
            }
        }
        return result;
    }

    public static boolean isScalar(Class<?> type) {
        return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
                || type == Boolean.class || type == Character.class || Date.class.isAssignableFrom(type)
                || type.isEnum();
    }

    public static String format(Object value) {
        if (value instanceof Date) {
            // A new formatter is made on each call because SimpleDateFormat instances are not
            // thread-safe. The Z is a literal, so the zone must be UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format((Date) value);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return String.valueOf(value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object convert(String text, Class<?> type) throws Exception {
        String s = text.trim();
        if (type == String.class) {
            // Strings keep their whitespace; every other type is parsed from the trimmed text, so
            // " 42 " gives 42.
            return text;
        } else if (type == int.class || type == Integer.class) {
            return Integer.parseInt(s);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(s);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(s);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(s);
        } else if (type == boolean.class || type == Boolean.class) {
            // "true" in any case, or "1", gives true; anything else, such as "0" or "yes", gives
            // false instead of failing.
            return Boolean.parseBoolean(s) || "1".equals(s);
        } else if (Date.class.isAssignableFrom(type)) {
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(s).toGregorianCalendar().getTime();
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, s);
        }
        throw new IllegalArgumentException("Not a scalar type: " + type);
    }
}
