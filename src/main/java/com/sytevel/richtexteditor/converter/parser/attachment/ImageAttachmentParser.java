/*
 * Makes a picture's span: the handler finds the stored ImageAttachment by its cid, and a plain
 * AttachmentSpan wraps it over the base class's U+FFFC.
 */
package com.sytevel.richtexteditor.converter.parser.attachment;

import com.sytevel.richtexteditor.AttachmentHandler;
import com.sytevel.richtexteditor.attachment.ImageAttachment;
import com.sytevel.richtexteditor.span.attachment.AttachmentSpan;

/**
 * A picture attachment.
 */
public class ImageAttachmentParser extends AttachmentParser {
    @Override
    protected AttachmentSpan createSpan(String src, AttachmentHandler handler) {
        return new AttachmentSpan(handler.getAttachmentByCid(src, ImageAttachment.class));
    }
}
