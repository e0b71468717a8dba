/*
 * Draws a blue outline around the text it replaces, at the text's own measured width. It reports a
 * list-mark width of 0, so attaching it adds no indent to wrapped lines.
 */
package com.sytevel.richtexteditor.span.list.marker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class FrameSpan extends ReplacementSpan implements ListMark {
    private final Paint mPaint = new Paint();
    private int mWidth;

    public FrameSpan() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLUE);
        mPaint.setAntiAlias(true);
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // The width is stored so that draw can match the rectangle to the measured text.
        mWidth = (int) paint.measureText(charSequence, start, end);
        return mWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Uses its own stroke paint instead of the text paint, so the text paint's style and color
        // are untouched.
        canvas.drawRect(x, top, x + mWidth, bottom, mPaint);
    }

    @Override
    public int getWidth() {
        return 0;
    }
}
