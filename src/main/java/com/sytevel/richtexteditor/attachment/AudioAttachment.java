/*
 * Passes a recording's cid, BitmapDrawable and handler to the Attachment constructor, which sizes
 * the drawable; the subclass adds nothing but its own type.
 */
package com.sytevel.richtexteditor.attachment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.sytevel.richtexteditor.AttachmentHandler;

/**
 * A sound recording, shown as the audio icon.
 */
public class AudioAttachment extends Attachment {
    public AudioAttachment(Context context, String cid, BitmapDrawable drawable, AttachmentHandler handler) {
        super(context, cid, drawable, handler);
    }
}
