package com.sytevel.richtexteditor.exception;

/**
 * An attachment's file was there but could not be read as what it claims to be.
 */
public class AttachmentReadException extends Exception {

    public AttachmentReadException(String message) {
        super(message);
    }
}
