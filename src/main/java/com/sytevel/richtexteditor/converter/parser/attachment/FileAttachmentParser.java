package com.sytevel.richtexteditor.converter.parser.attachment;

import android.graphics.drawable.Drawable;

import com.sytevel.richtexteditor.AttachmentHandler;
import com.sytevel.richtexteditor.attachment.FileAttachment;
import com.sytevel.richtexteditor.span.attachment.AttachmentSpan;
import com.sytevel.richtexteditor.span.attachment.FileSpan;

/**
 * A file, shown as the icon of its name's extension.
 */
public class FileAttachmentParser extends AttachmentParser {
    @Override
    protected AttachmentSpan createSpan(String src, AttachmentHandler handler) {
        FileAttachment stored = handler.getAttachmentByCid(src, FileAttachment.class);
        String name = stored.getName();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return new FileSpan(withIcon(stored, handler, handler.getDrawableByExtension(dot < 0 ? null : name.substring(dot + 1))));
    }

    /**
     * The stored attachment (which has no drawable) with the icon it is shown as.
     */
    static FileAttachment withIcon(FileAttachment stored, AttachmentHandler handler, Drawable icon) {
        FileAttachment attachment = new FileAttachment(handler.getContext(), stored.getCid(), icon, handler);
        attachment.setName(stored.getName());
        attachment.setType(stored.getType());
        return attachment;
    }
}
