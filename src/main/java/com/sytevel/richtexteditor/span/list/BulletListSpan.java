/*
 * A bullet list item span whose leading margin paints nothing itself; the bullet is left to its
 * BulletMarkSpan.
 */
package com.sytevel.richtexteditor.span.list;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;

import com.sytevel.richtexteditor.span.list.marker.BulletMarkSpan;

/**
 * A bulleted list item; its BulletMarkSpan draws the bullet.
 */
public class BulletListSpan extends AbstractListSpan<BulletMarkSpan> {

    /**
     * Draws nothing on any line, first or not.
     */
    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline,
                                  int bottom, CharSequence text, int start, int end,
                                  boolean first, Layout layout) {
    }
}
