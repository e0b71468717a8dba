package com.lormevio.notate.service.sync.e;

/**
 * The server could not be reached or gave an unusable answer.
 */
public class ServerNetworkException extends ServerException {
}
