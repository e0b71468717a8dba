package com.fenrobex.android.jaxb.library.composer;

/**
 * Writes an annotated object tree as a document. The root object's element fields become the
 * top-level element.
 */
public interface Composer {
    String compose(Object root) throws Exception;
}
