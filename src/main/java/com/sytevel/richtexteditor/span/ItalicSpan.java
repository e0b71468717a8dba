package com.sytevel.richtexteditor.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * Italic text; written as &lt;i&gt; in the note body.
 */
public class ItalicSpan extends StyleSpan {
    public ItalicSpan() {
        super(Typeface.ITALIC);
    }
}
