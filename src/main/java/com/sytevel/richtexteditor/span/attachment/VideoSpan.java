package com.sytevel.richtexteditor.span.attachment;

import com.sytevel.richtexteditor.attachment.FileAttachment;

/**
 * A video in the text: a file shown as the video icon.
 */
public class VideoSpan extends FileSpan {
    public VideoSpan(FileAttachment attachment) {
        super(attachment);
    }
}
