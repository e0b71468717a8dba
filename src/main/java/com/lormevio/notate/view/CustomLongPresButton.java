/*
 * A click calls the callback once with false. A long press sets mRepeating and posts mRepeat,
 * which calls the callback with true and posts itself again every REPEAT_DELAY. The repeating ends
 * when a lift or cancel in onTouchEvent clears the flag and removes the pending run. All posting
 * goes through one main-looper Handler, so the runs and the touch handling never overlap.
 */
package com.lormevio.notate.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that acts once on a click, and again and again while it is held after a long press.
 */
public class CustomLongPresButton extends AppCompatButton {
    /**
     * The time in milliseconds between repeated actions while the button is held.
     */
    private static final long REPEAT_DELAY = 150;

    public interface IActionCallback {
        void action(boolean longPress);

        int getTextSize();
    }

    private IActionCallback mActionCallback;
    private boolean mRepeating;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRepeat = new Runnable() {
        @Override
        public void run() {
            // The chain goes on only while the flag is set and a callback exists; if either fails,
            // nothing is posted again and the repeating stops.
            if (mRepeating && mActionCallback != null) {
                mActionCallback.action(true);
                mHandler.postDelayed(this, REPEAT_DELAY);
            }
        }
    };

    public CustomLongPresButton(Context context) {
        this(context, null);
    }

    public CustomLongPresButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionCallback != null) {
                    mActionCallback.action(false);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mRepeating = true;
                // The first repeated action runs right away, not after REPEAT_DELAY.
                mHandler.post(mRepeat);
                // Returning true consumes the long press, so lifting the finger afterwards does
                // not also fire the click listener.
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A lift or cancel stops the repeating, and the event still goes to super so click and
        // long-press detection keep working.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mRepeating = false;
            mHandler.removeCallbacks(mRepeat);
        }
        return super.onTouchEvent(event);
    }

    public void setActionCallback(IActionCallback actionCallback) {
        mActionCallback = actionCallback;
    }
}
