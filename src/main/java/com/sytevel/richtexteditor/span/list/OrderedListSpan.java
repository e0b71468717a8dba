/*
 * A numbered list item span whose leading margin paints nothing itself; the number is left to its
 * OrderedMarkSpan.
 */
package com.sytevel.richtexteditor.span.list;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;

import com.sytevel.richtexteditor.span.list.marker.OrderedMarkSpan;

/**
 * A numbered list item; its OrderedMarkSpan draws the number.
 */
public class OrderedListSpan extends AbstractListSpan<OrderedMarkSpan> {

    /**
     * Draws nothing on any line, so the number appears only where the mark span draws it.
     */
    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline,
                                  int bottom, CharSequence text, int start, int end,
                                  boolean first, Layout layout) {
    }
}
