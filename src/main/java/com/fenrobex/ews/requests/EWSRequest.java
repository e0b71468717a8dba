package com.fenrobex.ews.requests;

/**
 * Marks an object whose element fields form the content of the SOAP Body.
 */
public interface EWSRequest {
}
