package com.commonsware.cwac.richedit;

import android.text.Editable;
import android.text.Spannable;

import com.sytevel.richtexteditor.editor.CustomEditText;
import com.sytevel.richtexteditor.span.list.marker.ListMark;

/**
 * A character style of type T with a parameter of type P, applied to the editor's selection.
 */
public abstract class CharacterEffect<T, P> {
    /**
     * Told once before a change is applied, so that the editor can keep an undo state.
     */
    public interface OnApplySpanListener {
        void onApplySpan(int start, int end);
    }

    private final Class<T> mSpanClass;
    private final Class<P> mParameterClass;
    private OnApplySpanListener mOnApplySpanListener;

    public CharacterEffect(Class<T> spanClass, Class<P> parameterClass) {
        mSpanClass = spanClass;
        mParameterClass = parameterClass;
    }

    public abstract void applyToSelection(CustomEditText editText, P parameter);

    public abstract void pasteToSelection(CustomEditText editText, Editable text, int start, int end, P parameter);

    abstract P valueInSelection(CustomEditText editText);

    abstract boolean existsInSelection(CustomEditText editText);

    public abstract T createNewSpan(P parameter);

    public abstract P getSpanParameter(T span);

    public abstract void delete(CustomEditText editText, int start, int end);

    protected Selection getSelection(CustomEditText editText) {
        return new Selection(editText);
    }

    /**
     * A selection that begins right after a list mark is widened to take the mark in, so that the
     * mark follows the style of its item's text. A caret stays as it is.
     */
    protected Selection getSelectionForListMark(CustomEditText editText, Selection selection) {
        Editable text = editText.getEditableText();
        if (text == null || selection.isEmpty()) {
            return selection;
        }
        for (ListMark mark : text.getSpans(selection.start, selection.start, ListMark.class)) {
            if (text.getSpanEnd(mark) == selection.start) {
                selection.start = text.getSpanStart(mark);
            }
        }
        return selection;
    }

    protected void useApplySpanListener(int start, int end) {
        if (mOnApplySpanListener != null) {
            mOnApplySpanListener.onApplySpan(start, end);
        }
    }

    public void setOnApplySpanListener(OnApplySpanListener listener) {
        mOnApplySpanListener = listener;
    }

    protected T[] getSpansAtPosition(int start, int end, Spannable text) {
        return text.getSpans(start, end, mSpanClass);
    }
}
