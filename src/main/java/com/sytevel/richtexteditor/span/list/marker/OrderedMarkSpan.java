/*
 * Replacement span that draws the "N. " label of an ordered list item, taking color and typeface
 * from the text it marks. The label string is rebuilt whenever the group number changes, and the
 * width is measured from that label. List spans read the measured width through getWidth.
 */
package com.sytevel.richtexteditor.span.list.marker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

import com.sytevel.richtexteditor.span.CustomTypefaceSpan;
import com.sytevel.richtexteditor.span.FontColorSpan;
import com.sytevel.richtexteditor.span.type.CustomSpan;

public class OrderedMarkSpan extends ReplacementSpan implements CustomSpan, ListMark {
    private static final String NUMBER_TEMPLATE = "%d. ";
    private int mGroupNumber;
    private String mNumberText;
    private int mWidth;

    public OrderedMarkSpan(int groupNumber) {
        setGroupNumber(groupNumber);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Measured with the paint the layout supplies; getWidth returns the last measured value,
        // which is 0 before the first measure.
        mWidth = (int) paint.measureText(mNumberText);
        return mWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Spanned s = (Spanned) text;
        int prevColor = paint.getColor();
        int spanColor = prevColor;
        FontColorSpan[] fontColorSpans = null;
        // Looks up the first FontColorSpan and the first CustomTypefaceSpan on the label's first
        // character, so the number matches that text; at the end of the text the paint's own
        // values are used.
        if (start < text.length() && (fontColorSpans = s.getSpans(start, start + 1, FontColorSpan.class)) != null
                && fontColorSpans.length > 0) {
            spanColor = fontColorSpans[0].getForegroundColor();
        }
        paint.setColor(spanColor);
        Typeface prevTypeface = paint.getTypeface();
        Typeface spanTypeface = prevTypeface;
        CustomTypefaceSpan[] typefaceSpans = null;
        if (start < text.length() && (typefaceSpans = s.getSpans(start, start + 1, CustomTypefaceSpan.class)) != null
                && typefaceSpans.length > 0) {
            spanTypeface = typefaceSpans[0].getTypeface();
        }
        paint.setTypeface(spanTypeface);
        // Drawn at the baseline y, in place of the replaced characters.
        canvas.drawText(mNumberText, x, y, paint);
        // The color and typeface are restored because the paint is shared with the text drawn
        // afterwards.
        paint.setColor(prevColor);
        paint.setTypeface(prevTypeface);
    }

    public void setGroupNumber(int number) {
        mGroupNumber = number;
        // Example: 3 becomes "3. ". The next measure picks up the new width, so a change in digit
        // count can change the indent.
        mNumberText = String.format(NUMBER_TEMPLATE, number);
    }

    public int getGroupNumber() {
        return mGroupNumber;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }
}
