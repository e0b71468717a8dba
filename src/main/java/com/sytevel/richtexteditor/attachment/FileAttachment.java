package com.sytevel.richtexteditor.attachment;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sytevel.richtexteditor.AttachmentHandler;

/**
 * A file, shown as the icon of its kind; a video is one too, shown as the video icon.
 */
public class FileAttachment extends Attachment {
    public FileAttachment(Context context, String cid, Drawable drawable, AttachmentHandler handler) {
        super(context, cid, drawable, handler);
    }
}
