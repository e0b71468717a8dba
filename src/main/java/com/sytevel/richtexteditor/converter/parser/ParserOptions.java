package com.sytevel.richtexteditor.converter.parser;

import android.content.Context;

/**
 * Settings of a parse: the context the spans load their resources from, and the font sizes
 * allowed in the editor.
 */
public class ParserOptions {
    private final Context mContext;
    private int mMinFontSize = -1;
    private int mMaxFontSize = -1;
    private int mDefaultFontSize = -1;

    public ParserOptions(Context context) {
        mContext = context;
    }

    public ParserOptions setFontRange(int min, int max, int defaultSize) {
        mMinFontSize = min;
        mMaxFontSize = max;
        mDefaultFontSize = defaultSize;
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    public int getMinFontSize() {
        return mMinFontSize;
    }

    public int getMaxFontSize() {
        return mMaxFontSize;
    }

    public int getDefaultFontSize() {
        return mDefaultFontSize;
    }
}
