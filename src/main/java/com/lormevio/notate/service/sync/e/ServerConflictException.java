package com.lormevio.notate.service.sync.e;

/**
 * The item changed on the server since the change key the update was based on.
 */
public class ServerConflictException extends ServerException {
}
