package com.lormevio.notate.service.sync.e;

/**
 * The server refused the account's credentials.
 */
public class ServerAuthException extends ServerException {
}
