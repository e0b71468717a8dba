package com.fenrobex.android.jaxb.library.composer.providers;

/**
 * The output formats the composer can write.
 */
public enum ProviderTypes {
    XMLProvider
}
