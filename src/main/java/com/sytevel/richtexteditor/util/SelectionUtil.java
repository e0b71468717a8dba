package com.sytevel.richtexteditor.util;

import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

public class SelectionUtil {
    /**
     * The paragraphs that the range start..end touches, each as {start, end}, where end is past the
     * paragraph's '\n' (or the text's length for the last one). Example: "ab\ncd\nef" with 1..4
     * gives {0,3} and {3,6}.
     */
    public static int[][] findParagraphsForSpanning(int start, int end, Spanned text) {
        String s = text.toString();
        List<int[]> paragraphs = new ArrayList<>();
        int paragraphStart = s.lastIndexOf('\n', start - 1) + 1;
        do {
            int newline = s.indexOf('\n', paragraphStart);
            int paragraphEnd = newline < 0 ? s.length() : newline + 1;
            paragraphs.add(new int[]{paragraphStart, paragraphEnd});
            paragraphStart = paragraphEnd;
        } while (paragraphStart < end && paragraphStart < s.length());
        return paragraphs.toArray(new int[paragraphs.size()][]);
    }
}
