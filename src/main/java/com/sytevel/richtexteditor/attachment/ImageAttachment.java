package com.sytevel.richtexteditor.attachment;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sytevel.richtexteditor.AttachmentHandler;

/**
 * A picture shown at its (resized) size in the text.
 */
public class ImageAttachment extends Attachment {
    public ImageAttachment(Context context, String cid, Drawable drawable, AttachmentHandler handler) {
        super(context, cid, drawable, handler);
    }
}
