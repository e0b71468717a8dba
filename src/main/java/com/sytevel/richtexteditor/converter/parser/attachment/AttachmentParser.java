package com.sytevel.richtexteditor.converter.parser.attachment;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.sytevel.richtexteditor.AttachmentHandler;
import com.sytevel.richtexteditor.converter.parser.AbstractParser;
import com.sytevel.richtexteditor.span.attachment.AttachmentSpan;

/**
 * An element that refers to an attachment by its src: whatever text the element holds (a link's
 * label) is replaced by one U+FFFC character under the attachment's span.
 */
abstract class AttachmentParser extends AbstractParser {
    private int mStart;
    private String mSrc;
    private AttachmentHandler mHandler;

    @Override
    public void start(SpannableStringBuilder text, String src, AttachmentHandler handler) {
        mStart = text.length();
        mSrc = src;
        mHandler = handler;
    }

    @Override
    public void end(SpannableStringBuilder text) {
        text.delete(mStart, text.length());
        text.append('\uFFFC');
        text.setSpan(createSpan(mSrc, mHandler), mStart, mStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    protected abstract AttachmentSpan createSpan(String src, AttachmentHandler handler);
}
