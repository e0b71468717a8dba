package com.fenrobex.android.jaxb.library;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binding annotations read by the composer and the parser. Elements and wrappers are matched by
 * namespace URI and local name; an empty namespace matches any namespace when parsing and is
 * written unprefixed (inheriting the default namespace) when composing.
 */
public final class Annotations {

    private Annotations() {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface XmlElement {
        String name();

        String namespace() default "";
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface XmlAttribute {
        String name();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface XmlElementWrapper {
        String name();

        String namespace() default "";
    }

    /**
     * The text content of the element the object maps to.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface XmlValue {
    }
}
