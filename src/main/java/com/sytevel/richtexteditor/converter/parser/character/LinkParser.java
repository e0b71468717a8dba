/*
 * Links an element's text to its href: start records the text length and the href, and end puts a
 * URLSpan over what was appended in between.
 */
package com.sytevel.richtexteditor.converter.parser.character;

import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;

import com.sytevel.richtexteditor.AttachmentHandler;
import com.sytevel.richtexteditor.converter.parser.AbstractParser;

/**
 * A link: the element's text gets a URLSpan to its href.
 */
public class LinkParser extends AbstractParser {
    private int mStart;
    private String mHref;

    @Override
    public void start(SpannableStringBuilder text, String src, AttachmentHandler handler) {
        mStart = text.length();
        mHref = src;
    }

    @Override
    public void end(SpannableStringBuilder text) {
        // With no href, or when the element added no text, no span is set.
        if (mHref != null && text.length() > mStart) {
            text.setSpan(new URLSpan(mHref), mStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
