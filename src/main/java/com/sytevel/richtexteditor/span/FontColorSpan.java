/*
 * Text colour span; color is a packed ARGB int, as ForegroundColorSpan takes it.
 */
package com.sytevel.richtexteditor.span;

import android.text.style.ForegroundColorSpan;

/**
 * Text colour.
 */
public class FontColorSpan extends ForegroundColorSpan {
    public FontColorSpan(int color) {
        super(color);
    }
}
