/*
 * Replacement span that draws a filled circle as the bullet of an unordered list item, using the
 * color of the text it marks. It reserves three times the width of one measured glyph but reports
 * a single glyph width to list spans through getWidth.
 */
package com.sytevel.richtexteditor.span.list.marker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

import com.sytevel.richtexteditor.span.FontColorSpan;
import com.sytevel.richtexteditor.span.type.CustomSpan;

public class BulletMarkSpan extends ReplacementSpan implements CustomSpan, ListMark {
    private static final float BULLET_RADIUS_RATIO = 4;
    private int mWidth;

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // mWidth is recomputed from the current paint on every measure, so getWidth returns 0
        // until the span has been measured once.
        mWidth = (int) paint.measureText("#");
        return  mWidth * 3;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Spanned s = (Spanned) text;
        int spanStart = s.getSpanStart(this);
        // The circle is drawn only for the piece of text where the span begins, so a span drawn in
        // several pieces gets a single bullet.
        if (spanStart == start) {
            // Example: text size 40 gives radius 10, so the circle center sits at x + 40, 20
            // pixels above the line bottom.
            int radius = Math.round(paint.getTextSize() / BULLET_RADIUS_RATIO);
            Paint.Style prevStyle = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);

            int prevColor = paint.getColor();
            int spanColor = prevColor;
            FontColorSpan[] fontColorSpans = null;
            // Takes the color of the first FontColorSpan on the first character, if there is one;
            // at the end of the text no character exists to look up.
            if (start < text.length() && (fontColorSpans = s.getSpans(start, start + 1, FontColorSpan.class)) != null
                    && fontColorSpans.length > 0) {
                spanColor = fontColorSpans[0].getForegroundColor();
            }
            paint.setColor(spanColor);
            canvas.drawCircle(x + radius * 4, bottom - radius * 2, radius, paint);
            // The style and color are restored because the same paint is used to draw the text
            // that follows.
            paint.setStyle(prevStyle);
            paint.setColor(prevColor);
        }
    }

    @Override
    public int getWidth() {
        return mWidth;
    }
}
