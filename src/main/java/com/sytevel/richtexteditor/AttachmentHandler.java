package com.sytevel.richtexteditor;

/**
 * Supplies the parser with the note's attachments (found by the cid: of their src). Its members
 * come with the attachment spans (issue 9); the parser only hands it on to the element parsers.
 */
public interface AttachmentHandler {
}
