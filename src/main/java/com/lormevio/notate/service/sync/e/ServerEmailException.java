package com.lormevio.notate.service.sync.e;

/**
 * The server knows no mailbox for the account's e-mail.
 */
public class ServerEmailException extends ServerException {
}
