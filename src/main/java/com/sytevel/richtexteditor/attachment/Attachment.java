package com.sytevel.richtexteditor.attachment;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.sytevel.richtexteditor.AttachmentHandler;

/**
 * An attachment of a note as the editor shows it: its cid (the attachment's id, with or without
 * the "cid:" scheme), the drawable that stands for it, and the name and content type of its
 * stored record.
 */
public abstract class Attachment {
    private final Context mContext;
    private final String mCid;
    private final Drawable mDrawable;
    private final AttachmentHandler mHandler;
    private String mName;
    private String mType;

    /**
     * A drawable without bounds gets its natural size, scaled down to the handler's largest width.
     */
    protected Attachment(Context context, String cid, Drawable drawable, AttachmentHandler handler) {
        mContext = context;
        mCid = cid;
        mDrawable = drawable;
        mHandler = handler;
        if (drawable != null && drawable.getBounds().isEmpty()) {
            int width = Math.max(1, drawable.getIntrinsicWidth());
            int height = Math.max(1, drawable.getIntrinsicHeight());
            int maxWidth = handler == null ? -1 : handler.getMaxAttachmentWidth();
            if (maxWidth > 0 && width > maxWidth) {
                height = Math.max(1, height * maxWidth / width);
                width = maxWidth;
            }
            drawable.setBounds(new Rect(0, 0, width, height));
        }
    }

    public Context getContext() {
        return mContext;
    }

    public String getCid() {
        return mCid;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public AttachmentHandler getHandler() {
        return mHandler;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }
}
