package com.fenrobex.android.jaxb.library.parser;

import java.io.InputStream;

/**
 * Reads a document into an annotated class; the class maps the document element.
 */
public interface Parser {
    <T> T parse(InputStream in, Class<T> clazz) throws Exception;
}
