package com.sytevel.richtexteditor.span.attachment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;

import com.sytevel.richtexteditor.AttachmentHandler;
import com.sytevel.richtexteditor.attachment.Attachment;
import com.sytevel.richtexteditor.attachment.ImageAttachment;
import com.sytevel.richtexteditor.span.type.GestureSpan;

/**
 * An attachment in the text: its drawable over one U+FFFC character. Its source is the
 * attachment's src ("cid:&lt;id&gt;"), which the note body refers to. A picture gets a border; each
 * attachment in an editable text gets the handler's close icon in its top right corner, and a tap
 * on that icon takes the attachment out of the text.
 */
public class AttachmentSpan extends ImageSpan implements GestureSpan {
    private final Attachment mAttachment;
    private Rect mDrawArea;
    private Rect mCloseArea;
    private CharSequence mText;

    public AttachmentSpan(Attachment attachment) {
        super(attachment.getDrawable(), toSource(attachment.getCid()), ALIGN_BOTTOM);
        mAttachment = attachment;
    }

    private static String toSource(String cid) {
        return cid == null || cid.contains(":") ? cid : "cid:" + cid;
    }

    public Attachment getAttachment() {
        return mAttachment;
    }

    /**
     * The icon that deletes this attachment, or null.
     */
    protected Drawable getCloseIcon() {
        AttachmentHandler handler = mAttachment.getHandler();
        return handler == null ? null : handler.getCloseImgIcon();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        mText = text;
        Rect bounds = getDrawable().getBounds();
        int drawTop = bottom - bounds.bottom;
        mDrawArea = new Rect((int) x, drawTop, (int) x + bounds.width(), drawTop + bounds.height());
        AttachmentHandler handler = mAttachment.getHandler();
        if (mAttachment instanceof ImageAttachment && handler != null) {
            Paint border = new Paint();
            border.setStyle(Paint.Style.STROKE);
            border.setColor(handler.getImageBorderColor());
            canvas.drawRect(mDrawArea, border);
        }
        Drawable close = text instanceof Editable ? getCloseIcon() : null;
        if (close != null) {
            int width = Math.min(close.getIntrinsicWidth(), mDrawArea.width());
            int height = Math.min(close.getIntrinsicHeight(), mDrawArea.height());
            mCloseArea = new Rect(mDrawArea.right - width, mDrawArea.top, mDrawArea.right, mDrawArea.top + height);
            close.setBounds(mCloseArea);
            close.draw(canvas);
        }
    }

    @Override
    public Rect getDrawArea() {
        return mDrawArea;
    }

    /**
     * A tap on the close icon deletes the attachment.
     */
    @Override
    public boolean onClick(MotionEvent e) {
        return isOnCloseIcon(e) && delete();
    }

    /**
     * Whether the event (in layout coordinates) is on the close icon as it was last drawn.
     */
    public boolean isOnCloseIcon(MotionEvent e) {
        return mCloseArea != null && mCloseArea.contains((int) e.getX(), (int) e.getY());
    }

    /**
     * Deletes the attachment's character from the editable text it was drawn in.
     *
     * @return false when it is not in such a text
     */
    public boolean delete() {
        if (!(mText instanceof Editable)) {
            return false;
        }
        Editable text = (Editable) mText;
        int start = text.getSpanStart(this);
        int end = text.getSpanEnd(this);
        if (start < 0) {
            return false;
        }
        text.removeSpan(this);
        text.delete(start, end);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }
}
