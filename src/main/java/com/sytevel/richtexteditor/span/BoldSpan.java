package com.sytevel.richtexteditor.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * Bold text; written as &lt;b&gt; in the note body.
 */
public class BoldSpan extends StyleSpan {
    public BoldSpan() {
        super(Typeface.BOLD);
    }
}
