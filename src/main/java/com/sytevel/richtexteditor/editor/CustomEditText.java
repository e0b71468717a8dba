package com.sytevel.richtexteditor.editor;

import android.content.Context;
import android.graphics.Rect;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.EditText;

import com.sytevel.richtexteditor.span.type.GestureSpan;

/**
 * The rich text editor. It keeps the application context for spans that are made without one
 * (CheckListSpan), and hands taps to the GestureSpans (checkboxes, attachments) whose drawn area
 * they hit, after its span click listener.
 */
public class CustomEditText extends EditText {
    private static Context sStaticContext;

    private final GestureDetector mGestureDetector;
    private OnSelectionChangedListener mOnSelectionChangedListener;
    private OnSpanClickListener mOnSpanClickListener;

    /** Told each time the selection or the caret moves. */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int start, int end);
    }

    /** Told of a tap on a GestureSpan before the span is; true when it took the tap. */
    public interface OnSpanClickListener {
        boolean onSpanClick(GestureSpan span, MotionEvent e);
    }

    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sStaticContext = context.getApplicationContext();
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return dispatchToGestureSpans(e);
            }
        });
    }

    public static Context getStaticContext() {
        return sStaticContext;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        mOnSelectionChangedListener = listener;
    }

    public void setOnSpanClickListener(OnSpanClickListener listener) {
        mOnSpanClickListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (mOnSelectionChangedListener != null) {
            mOnSelectionChangedListener.onSelectionChanged(selStart, selEnd);
        }
    }

    /** The keyboard came up for the editor: it takes the focus and keeps the caret in view. */
    public void onKeyboardShown() {
        requestFocus();
        if (getLayout() != null) {
            bringPointIntoView(Math.max(getSelectionStart(), 0));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the event into layout coordinates and gives it to each GestureSpan drawn under it.
     */
    private boolean dispatchToGestureSpans(MotionEvent e) {
        if (!(getText() instanceof Spanned)) {
            return false;
        }
        Spanned text = getText();
        MotionEvent local = MotionEvent.obtain(e);
        local.offsetLocation(getScrollX() - getTotalPaddingLeft(), getScrollY() - getTotalPaddingTop());
        boolean handled = false;
        for (GestureSpan span : text.getSpans(0, text.length(), GestureSpan.class)) {
            Rect area = span.getDrawArea();
            if (area != null && area.contains((int) local.getX(), (int) local.getY())) {
                handled |= mOnSpanClickListener != null && mOnSpanClickListener.onSpanClick(span, local)
                        || span.onClick(local);
            }
        }
        local.recycle();
        if (handled) {
            invalidate();
        }
        return handled;
    }
}
