package com.fenrobex.ews;

import com.lormevio.notate.service.http.IHttpClient;

/**
 * Source of fresh HTTP clients for an {@link HttpClientPool}.
 */
public interface HttpClientCreator {
    IHttpClient getHttpClient();
}
