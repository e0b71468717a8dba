/*
 * Paints a background colour behind the text; color is a packed ARGB int.
 */
package com.sytevel.richtexteditor.span;

import android.text.style.BackgroundColorSpan;

/**
 * Highlight (background) colour.
 */
public class FontHighlightSpan extends BackgroundColorSpan {
    public FontHighlightSpan(int color) {
        super(color);
    }
}
