package com.lormevio.notate.service.http;

import org.apache.http.client.config.AuthSchemes;

/**
 * Names under which the auth schemes are registered.
 */
public final class AuthPolicy {
    public static final String NTLM = AuthSchemes.NTLM;
    public static final String BASIC = AuthSchemes.BASIC;

    private AuthPolicy() {
    }
}
