package com.sytevel.richtexteditor.converter.parser;

import android.text.SpannableStringBuilder;

import com.sytevel.richtexteditor.AttachmentHandler;

/**
 * Parses one element that refers to a source (a link's href, an attachment's cid: src) into the
 * text being built. One instance serves one element.
 */
public abstract class AbstractParser {
    /**
     * At the element's opening tag.
     */
    public abstract void start(SpannableStringBuilder text, String src, AttachmentHandler handler);

    /**
     * At the element's closing tag.
     */
    public abstract void end(SpannableStringBuilder text);
}
