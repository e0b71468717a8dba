package com.lormevio.notate.service.sync.e;

/**
 * Syncing is not permitted by the app's licence.
 */
public class ServerLicenseExpiredException extends ServerException {
}
