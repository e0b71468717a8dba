package com.sytevel.richtexteditor;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.sytevel.richtexteditor.attachment.ImageAttachment;

/**
 * Supplies the parser and the attachment spans with the note's attachments (found by the cid: of
 * their src), their icons and their size limits.
 */
public interface AttachmentHandler {
    Context getContext();

    BitmapDrawable getPinIcon();

    BitmapDrawable getCloseImgIcon();

    BitmapDrawable getCloseAudioIcon();

    int getImageBorderColor();

    int getMaxAttachmentWidth();

    int getMaxAttachmentHeight();

    BitmapDrawable getAudioStub();

    BitmapDrawable getVideoStub();

    BitmapDrawable getDrawableByExtension(String extension);

    Rect getViewPadding();

    void setViewPadding(Rect paddings);

    ImageAttachment getAttachmentByCid(String cid);

    <T> T getAttachmentByCid(String cid, Class<T> type);
}
