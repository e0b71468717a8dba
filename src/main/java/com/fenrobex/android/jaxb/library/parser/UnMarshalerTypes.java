package com.fenrobex.android.jaxb.library.parser;

/**
 * The input formats the parser can read.
 */
public enum UnMarshalerTypes {
    XMLAdapter
}
