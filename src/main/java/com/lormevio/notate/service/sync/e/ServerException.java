package com.lormevio.notate.service.sync.e;

/**
 * A server operation of the sync failed; the subclasses tell why.
 */
public class ServerException extends Exception {
}
