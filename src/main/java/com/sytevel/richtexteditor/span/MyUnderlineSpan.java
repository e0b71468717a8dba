package com.sytevel.richtexteditor.span;

import android.text.style.UnderlineSpan;

/**
 * Underlined text; written as &lt;u&gt; in the note body.
 */
public class MyUnderlineSpan extends UnderlineSpan {
}
