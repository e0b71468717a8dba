package com.fenrobex.ews;

/**
 * The server refused the credentials (HTTP 401 or 403).
 */
public class EWSAuthFailure extends Exception {
}
