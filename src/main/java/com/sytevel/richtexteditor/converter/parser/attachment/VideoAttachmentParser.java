/*
 * Builds the span for a video element: the FileAttachment stored under the element's src is
 * fetched from the handler, given the handler's video stub drawable through
 * FileAttachmentParser.withIcon, and wrapped in a VideoSpan.
 */
package com.sytevel.richtexteditor.converter.parser.attachment;

import com.sytevel.richtexteditor.AttachmentHandler;
import com.sytevel.richtexteditor.attachment.FileAttachment;
import com.sytevel.richtexteditor.span.attachment.AttachmentSpan;
import com.sytevel.richtexteditor.span.attachment.VideoSpan;

/**
 * A video, shown as the video icon.
 */
public class VideoAttachmentParser extends AttachmentParser {
    @Override
    protected AttachmentSpan createSpan(String src, AttachmentHandler handler) {
        FileAttachment stored = handler.getAttachmentByCid(src, FileAttachment.class);
        return new VideoSpan(FileAttachmentParser.withIcon(stored, handler, handler.getVideoStub()));
    }
}
