/*
 * Holds the leading-margin state shared by list paragraph spans: an optional custom indent, a
 * switch that turns every margin off, and an attached list mark whose width is added on wrapped
 * lines. The text layout asks for the margin through getLeadingMargin, and
 * getLeadingMarginLineCount limits the "first" margin to one line. Callers widen or reset the
 * indent through changeMargin, comparing against the drawn area that subclasses record in
 * mDrawnCoordinates.
 */
package com.sytevel.richtexteditor.span.list;

import android.graphics.Rect;
import android.text.style.LeadingMarginSpan;
import android.text.style.ParagraphStyle;

import com.sytevel.richtexteditor.span.list.marker.ListMark;

public abstract class AbstractListSpan<T extends ListMark> implements LeadingMarginSpan.LeadingMarginSpan2, ParagraphStyle {
    /** custom margin, if not positive no custom margin is used */
    protected int mCustomMargin = -1;
    /** ignore margin or not */
    protected boolean mIgnoreMargin = false;
    /**
     * Area where the marker was last drawn; it stays null until something assigns it, and
     * changeMargin then treats the previous width as 0.
     */
    protected Rect mDrawnCoordinates;
    protected T mMark;
    protected int mCustomTextX = -1;

    @Override
    public int getLeadingMargin(boolean first) {
        int result = 0;

        // The first line gets only the custom indent; later lines also get the mark width. For
        // example, a custom margin of 20 and a mark width of 30 give 20 for the first line and 50
        // for the rest, and 0 for both when margins are ignored.
        if (!mIgnoreMargin && mCustomMargin > 0) {
            result = mCustomMargin;
        }
        if (!mIgnoreMargin && !first) {
            if (mMark != null) {
                result += mMark.getWidth();
            }
        }

        return result;
    }

    public void changeMargin(int offset) {
        int prevMargin = mDrawnCoordinates == null ? 0 : mDrawnCoordinates.width();
        // Example: no custom margin, offset 15, drawn width 10 gives newMargin 15, which is larger
        // than 10, so the custom margin becomes 15. A result that does not exceed the drawn width
        // resets to -1, the value meaning no custom margin.
        int newMargin = getLeadingMargin(true) + offset;

        if (newMargin > prevMargin) {
            mCustomMargin = newMargin;
        } else {
            mCustomMargin = -1;
        }
    }

    public void changeMargin(int offset, int maxMarginOffset) {
        changeMargin(offset);

        // After changeMargin the value is either positive or -1; the clamp caps it, and a negative
        // cap falls back to -1.
        if (mCustomMargin > maxMarginOffset) {
            mCustomMargin = maxMarginOffset;
        }
        if (mCustomMargin < 0) {
            mCustomMargin = -1;
        }
    }

    public void setMargin(int margin) {
        // Non-positive values are ignored and leave the current margin in place, so this cannot
        // clear a margin.
        if (margin > 0) {
            mCustomMargin = margin;
        }
    }

    public int getCustomMargin() {
        return mCustomMargin;
    }

    public void setCustomTextX(int x) {
        mCustomTextX = x;
    }

    public void ignoreMargin() {
        mIgnoreMargin = true;
    }

    public void useMargin() {
        mIgnoreMargin = false;
    }

    public void setIgnoreMargin(boolean ignore) {
        mIgnoreMargin = ignore;
    }

    public boolean isIgnoreMargin() {
        return mIgnoreMargin;
    }

    public void setMarkSpan(T span) {
        mMark = span;
    }

    public T getMarkSpan() {
        return mMark;
    }

    /**
     * With a count of 1, the layout passes first=true only for the paragraph's first line, so only
     * that line omits the mark width.
     */
    @Override
    public int getLeadingMarginLineCount() {
        return 1;
    }
}
