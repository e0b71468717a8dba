package com.sytevel.richtexteditor.span.attachment;

import com.sytevel.richtexteditor.attachment.FileAttachment;

/**
 * A file in the text, shown as the icon of its kind; it can be opened in or shared to other apps.
 */
public class FileSpan extends AttachmentSpan {
    public FileSpan(FileAttachment attachment) {
        super(attachment);
    }
}
