package com.sytevel.richtexteditor.span.list;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spanned;

import com.sytevel.richtexteditor.span.list.marker.ListMark;

/**
 * List span whose marker is a drawable, placed where the item's text starts on its first line and
 * remembered in mDrawnCoordinates. When a mark span is set, the mark draws itself and only the
 * place is remembered.
 */
public abstract class ImageListSpan<T extends ListMark> extends AbstractListSpan<T> {

    protected abstract Drawable getListMarkerDrawable();

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline,
                                  int bottom, CharSequence text, int start, int end,
                                  boolean first, Layout layout) {
        if (!first || !(text instanceof Spanned) || ((Spanned) text).getSpanStart(this) != start) {
            return;
        }
        Drawable drawable = getListMarkerDrawable();
        if (drawable == null) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = Math.min(drawable.getIntrinsicHeight(), bottom - top);
        int left = dir < 0 ? x - getLeadingMargin(true) - width : x + getLeadingMargin(true);
        mDrawnCoordinates = new Rect(left, bottom - height, left + width, bottom);
        if (mMark == null) {
            drawable.setBounds(mDrawnCoordinates);
            drawable.draw(c);
        }
    }
}
