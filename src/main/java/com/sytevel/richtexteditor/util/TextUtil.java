package com.sytevel.richtexteditor.util;

import android.text.Spanned;

import com.backstack.SpanContainer;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TextUtil {
    /**
     * @return {start, end} of the span in the text
     */
    public static int[] getSpanRange(Spanned text, Object span) {
        return new int[]{text.getSpanStart(span), text.getSpanEnd(span)};
    }

    /**
     * Sorts by start index, keeping the order of equal starts.
     */
    public static void sortStyleListForStartIndex(List<SpanContainer> list) {
        Collections.sort(list, new Comparator<SpanContainer>() {
            @Override
            public int compare(SpanContainer lhs, SpanContainer rhs) {
                return Integer.compare(lhs.getStart(), rhs.getStart());
            }
        });
    }
}
