package com.backstack;

/**
 * A span together with the range it covered when it was taken.
 */
public class SpanContainer {
    private final int mStart;
    private final int mEnd;
    private final Object mSpan;

    public SpanContainer(int start, int end, Object span) {
        mStart = start;
        mEnd = end;
        mSpan = span;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public Object getSpan() {
        return mSpan;
    }
}
