/*
 * Reads a cid reference as audio: the base class swaps the label for U+FFFC, and this subclass
 * builds an AudioSpan from the handler's stored AudioAttachment.
 */
package com.sytevel.richtexteditor.converter.parser.attachment;

import com.sytevel.richtexteditor.AttachmentHandler;
import com.sytevel.richtexteditor.attachment.AudioAttachment;
import com.sytevel.richtexteditor.span.attachment.AttachmentSpan;
import com.sytevel.richtexteditor.span.attachment.AudioSpan;

/**
 * A sound recording.
 */
public class AudioAttachmentParser extends AttachmentParser {
    @Override
    protected AttachmentSpan createSpan(String src, AttachmentHandler handler) {
        return new AudioSpan(handler.getAttachmentByCid(src, AudioAttachment.class));
    }
}
