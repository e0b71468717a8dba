package com.sytevel.richtexteditor.span;

import android.text.style.AbsoluteSizeSpan;

/**
 * Absolute text size; with dip the size is in density-independent pixels.
 */
public class FontSizeSpan extends AbsoluteSizeSpan {
    public FontSizeSpan(int size, boolean dip) {
        super(size, dip);
    }
}
