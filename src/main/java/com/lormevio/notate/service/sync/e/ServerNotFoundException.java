package com.lormevio.notate.service.sync.e;

/**
 * The item or folder no longer exists on the server.
 */
public class ServerNotFoundException extends ServerException {
}
