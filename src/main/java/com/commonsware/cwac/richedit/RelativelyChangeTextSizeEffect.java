/*
 * Raises or lowers font size in editable text by a signed step, replacing FontSizeSpan spans so
 * that each new size stays within 6..128. For a caret it places one zero-length span sized from a
 * span at that point, or from the default, so the next typed text picks it up. For a range it
 * first covers gaps that no size span covers, then splits each span that crosses a selection edge.
 * The piece on the far side of that edge keeps its old size, and the rest gets a resized copy. The
 * editor path and the paste path share this logic.
 */
package com.commonsware.cwac.richedit;

import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;

import com.sytevel.richtexteditor.editor.CustomEditText;
import com.sytevel.richtexteditor.span.FontSizeSpan;
import com.sytevel.richtexteditor.util.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RelativelyChangeTextSizeEffect extends CharacterEffect<FontSizeSpan, Integer> {
    /**
     * Base size for a caret with no span. The paste path also fills uncovered gaps with it, while
     * the editor path uses the widget's text size for that.
     */
    private int mDefaultSize;
    /**
     * One-shot flag. When set, the next applyToSelection passes its bounds to useApplySpanListener
     * and then clears the flag.
     */
    private boolean mIsNeedSaveState;

    private static final int MAX_FONT_SIZE = 128;
    private static final int MIN_FONT_SIZE = 6;

    public RelativelyChangeTextSizeEffect(Class<FontSizeSpan> spanClass, Class<Integer> parameterClass, int defaultFontSize) {
        super(spanClass, parameterClass);
        mDefaultSize = defaultFontSize;
    }

    @Override
    protected Selection getSelection(CustomEditText editText) {
        // The bounds used below are whatever getSelectionForListMark returns for the base
        // selection, not the raw editor selection.
        return getSelectionForListMark(editText, super.getSelection(editText));
    }

    @Override
    public void applyToSelection(CustomEditText editText, Integer difference) {
        Editable text = editText.getEditableText();

        if (text == null) {
            return;
        }

        Selection selection = getSelection(editText);
        FontSizeSpan[] spans = getSpansAtPosition(selection.start, selection.end, text);

        if (mIsNeedSaveState) {
            // Cleared before the listener call, so one request produces one call.
            mIsNeedSaveState = false;
            useApplySpanListener(selection.start, selection.end);
        }

        // Caret case: only a zero-length span is added here, so no existing text changes size.
        if (selection.start == selection.end) {
            FontSizeSpan newSpan = null;

            for (FontSizeSpan span : spans) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);

                // && binds tighter than ||. This matches a non-empty span ending at the caret, or
                // any span starting at 0 while the caret is at 0. The span is made exclusive so it
                // stops growing over text typed at the caret.
                if ((spanEnd == selection.end) && spanEnd != spanStart || (spanStart == 0 && selection.start == 0)) {
                    text.setSpan(span, text.getSpanStart(span), text.getSpanEnd(span),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    newSpan = new FontSizeSpan(getNewTextSize(span.getSize(), difference), true);
                } else if (spanEnd == selection.end && spanEnd == spanStart) {
                    newSpan = new FontSizeSpan(getNewTextSize(span.getSize(), difference), true);
                    text.removeSpan(span);
                } else {
                    text.setSpan(span, text.getSpanStart(span), text.getSpanEnd(span),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Every pass overwrites newSpan, so the last span in the array decides the new
                    // size.
                    newSpan = new FontSizeSpan(getNewTextSize(span.getSize(), difference), true);
                }
            }

            // With no span at the caret, the size comes from the default. For example, a default
            // of 14 with a difference of +2 gives 16.
            newSpan = (newSpan == null ? createNewSpan(getNewTextSize(mDefaultSize, difference)) : newSpan);
            // At position 0 the span includes its start, and elsewhere its end, so the zero-length
            // span still absorbs characters inserted at the caret.
            int flags = (selection.start == 0 ? Spanned.SPAN_INCLUSIVE_EXCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            text.setSpan(newSpan, selection.start, selection.end, flags);
        } else {
            // Gaps are filled at the widget's current text size, cast to int. The span list is
            // then fetched again so those new spans are resized too.
            boolean hasAdded = addMissingSpans(text, spans, selection, (int) editText.getTextSize());
            if (hasAdded) {
                spans = getSpansAtPosition(selection.start, selection.end, text);
            }

            for (FontSizeSpan span : spans) {
                int spanStart = 0;
                int spanEnd = 0;
                int flags = 0;
                boolean doReAddSpan = false;
                int cutStart = 0;
                int cutEnd = 0;

                int[] range = TextUtil.getSpanRange(text, span);

                // The span begins before the selection and reaches past its start. For example,
                // span 2..10 with selection 5..8 keeps the old span on 2..5 and adds a resized
                // span on 5..10.
                if (range[0] < selection.start && selection.end <= range[1]
                        || range[0] < selection.start && selection.start < range[1]) {
                    spanStart = range[0];
                    spanEnd = selection.start;
                    cutStart = selection.start;
                    cutEnd = range[1];

                    flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
                    doReAddSpan = true;
                } else if (range[0] >= selection.end || selection.end >= range[1]) {
                    cutStart = text.getSpanStart(span);
                    cutEnd = text.getSpanEnd(span);
                    flags = text.getSpanFlags(span);
                } else {
                    // The span starts inside the selection and runs past its end. For example,
                    // span 6..12 with selection 4..9 keeps the old span on 9..12 and adds a
                    // resized span on 6..9.
                    spanStart = selection.end;
                    spanEnd = range[1];
                    cutStart = range[0];
                    cutEnd = selection.end;

                    flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
                    doReAddSpan = true;
                }

                // Removing first means a fully replaced span disappears, while a split span is
                // attached again over its kept piece only.
                text.removeSpan(span);
                if (doReAddSpan) {
                    text.setSpan(span, spanStart, spanEnd, flags);
                }

                FontSizeSpan bodySpan = new FontSizeSpan(getNewTextSize(span.getSize(), difference), true);
                text.setSpan(bodySpan, cutStart, cutEnd, flags);
            }
        }
    }

    @Override
    public void pasteToSelection(CustomEditText editText, Editable text, int start, int end, Integer difference) {
        // The Selection constructor orders the bounds, so start and end may arrive in either
        // order.
        Selection selection = new Selection(start, end);
        FontSizeSpan[] spans = getSpansAtPosition(selection.start, selection.end, text);

        if (selection.start == selection.end) {
            FontSizeSpan newSpan = null;

            for (FontSizeSpan span : spans) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);
                
                // Unlike the editor path, spans that neither end at the caret nor start at 0 are
                // left as they are and do not feed the new size.
                if ((spanEnd == selection.end && spanEnd != spanStart || spanStart == 0 && selection.start == 0)) {
                    text.setSpan(span, text.getSpanStart(span), text.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    newSpan = new FontSizeSpan(getNewTextSize(span.getSize(), difference), true);
                } else if (spanEnd == selection.end && spanEnd == spanStart) {
                    newSpan = new FontSizeSpan(getNewTextSize(span.getSize(), difference), true);
                    text.removeSpan(span);
                }
            }

            newSpan = (newSpan == null ? createNewSpan(getNewTextSize(mDefaultSize, difference)) : newSpan);
            int flags = (selection.start == 0 ? Spanned.SPAN_INCLUSIVE_EXCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            text.setSpan(newSpan, selection.start, selection.end, flags);
        } else {
            // Gaps are filled at mDefaultSize here, not the widget's size.
            boolean hasAdded = addMissingSpans(text, spans, selection, mDefaultSize);
            if (hasAdded) {
                spans = getSpansAtPosition(selection.start, selection.end, text);
            }

            for (FontSizeSpan span : spans) {
                int spanStart = 0;
                int spanEnd = 0;
                boolean needReAdd = false;
                int flags = 0;
                int bodyStart = 0;
                int bodyEnd = 0;
                int[] range = TextUtil.getSpanRange(text, span);

                //  specified selection is inside span
                if (range[0] < selection.start && selection.end < range[1]) {
                    // The piece before the selection keeps the old size. The rest of the span,
                    // from the selection start to the span end, gets the new size.
                    spanStart = range[0];
                    spanEnd = selection.start;
                    bodyStart = selection.start;
                    bodyEnd = range[1];
                    flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
                    needReAdd = true;
                } else if (range[0] < selection.end && selection.end < range[1]) { // span overlaps the end of selection
                    spanStart = selection.end;
                    spanEnd = range[1];
                    bodyStart = range[0];
                    bodyEnd = selection.end;
                    needReAdd = true;
                    flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
                } else { //  specified selection is outside of span
                    bodyStart = text.getSpanStart(span);
                    bodyEnd = text.getSpanEnd(span);
                    flags = text.getSpanFlags(span);
                }

                text.removeSpan(span);
                if (needReAdd) {
                    text.setSpan(span, spanStart, spanEnd, flags);
                }

                text.setSpan(new FontSizeSpan(getNewTextSize(span.getSize(), difference), true), bodyStart,
                        bodyEnd,
                        flags);
            }
        }

    }

    /**
     * Adds default-size spans over the parts of the selection that no span covers: the stretch
     * before the first range, and after each range up to the nearest later range start or the
     * selection end. For example, selection 0..20 with ranges [5,8] and [12,15] adds 0..5, 8..12
     * and 15..20. It returns true if any span was added.
     */
    private boolean addMissingSpans(Spannable text, FontSizeSpan[] spans, Selection sel, int defaultFontSize) {
        boolean hasAdded = false;
        List<int[]> ranges = getRangesList(text, spans);
        if (ranges.size() == 0) {
            return addNewSpanToPosition(text, sel.start, sel.end, defaultFontSize);
        }

        // A non-positive length adds nothing, so no span is added here when the first range starts
        // at or before the selection start.
        hasAdded = addNewSpanToPosition(text, sel.start, ranges.get(0)[0], defaultFontSize);

        for (int j = 0; j < ranges.size(); j++) {
            int end = sel.end;
            int currentEnd = ranges.get(j)[1];

            // find the nearest span start after the end of the current span
            for (int y = j + 1; y < ranges.size(); y++) {
                int spanStart = ranges.get(y)[0];
                int distance = spanStart - currentEnd;
                // distance >= 0 skips ranges that start before the current end. The second test
                // keeps the closest later start.
                if (distance >= 0 && end - currentEnd > distance) {
                    end = spanStart;
                }
            }

            // The call sits on the left of ||, so it still runs once hasAdded is already true.
            hasAdded = (addNewSpanToPosition(text, ranges.get(j)[1], end, defaultFontSize) || hasAdded);
        }

        return hasAdded;
    }

    private boolean addNewSpanToPosition(Spannable text, int start, int end, int defaultFontSize) {
        boolean hasAdded = false;

        int length = end - start;
        if (length > 0) {
            text.setSpan(
                    createNewSpan(defaultFontSize)
                    , start
                    , end
                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hasAdded = true;
        }

        return hasAdded;
    }

    private List<int[]> getRangesList(Spannable text, FontSizeSpan[] spans) {
        List<int[]> ranges = new ArrayList<>();

        for (FontSizeSpan span : spans) {
            ranges.add(TextUtil.getSpanRange(text, span));
        }

        Collections.sort(ranges, new Comparator<int[]>() {
            @Override
            public int compare(int[] lhs, int[] rhs) {
                return lhs[0] - rhs[0];
            }
        });

        // Collections.sort is stable, so the ranges end up ordered by end, with ties left in start
        // order from the first sort.
        Collections.sort(ranges, new Comparator<int[]>() {
            @Override
            public int compare(int[] lhs, int[] rhs) {
                return lhs[1] - rhs[1];
            }
        });

        return ranges;
    }

    private int getNewTextSize(int oldSize, int difference) {
        // Clamps to 6..128. For example, 126 + 5 gives 128, and 8 - 4 gives 6.
        return Math.min(
                Math.max(
                        oldSize + difference
                        , MIN_FONT_SIZE)
                , MAX_FONT_SIZE);
    }

    @Override
    Integer valueInSelection(CustomEditText editText) {
        // No current size is reported for a selection; callers get null.
        return null;
    }

    @Override
    public FontSizeSpan createNewSpan(Integer param) {
        return new FontSizeSpan(param, true);
    }

    @Override
    boolean existsInSelection(CustomEditText editText) {
        return false;
    }

    @Override
    public Integer getSpanParameter(FontSizeSpan span) {
        return span.getSize();
    }

    @Override
    public void delete(CustomEditText editText, int start, int end) {

    }

    public void setIsNeedSaveState(Boolean isNeedToSaveState) {
        // The Boolean is unboxed here, so passing null throws NullPointerException.
        mIsNeedSaveState = isNeedToSaveState;
    }
}
