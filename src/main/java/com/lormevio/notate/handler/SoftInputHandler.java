/*
 * Detects whether the on-screen keyboard is open by comparing a root view's height with the
 * display height on every global layout pass, and runs an optional callback for each outcome. The
 * constructor registers the layout listener once and captures the display metrics and a pixel
 * threshold. The two setters only swap the Runnables that the listener reads, so they can be
 * called before or after layout starts. The listener and setKeyboardShow both write the flag that
 * isKeyboardShow returns.
 */
package com.lormevio.notate.handler;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftInputHandler {

    /**
     * Threshold in density-independent pixels, converted to pixels once in the constructor.
     */
    private static final int DEFAULT_HEIGHT_DIFFERENCE = 100;

    private View mRootView;

    private boolean mIsKeyboardShow;

    private Runnable mOnKeyboardShownAction;
    private Runnable mOnKeyboardHiddenAction;

    public SoftInputHandler(View rootView) {
        // With a null root view nothing is registered, so neither callback ever runs and the flag
        // stays false unless setKeyboardShow changes it.
        if (rootView != null) {
            mRootView = rootView;

            final DisplayMetrics dm = rootView.getResources().getDisplayMetrics();

            // Rounds dp to the nearest pixel: at density 2.0, 100 * 2.0 + 0.5 = 200.5, which the
            // cast turns into 200 px.
            final int defaultHeightDiffPx =
                    (int)(DEFAULT_HEIGHT_DIFFERENCE * dm.density + 0.5);

            // Observes the view tree to see if the keyboard is shown or not by keyboard height
            ViewTreeObserver viewTreeObserver = mRootView.getViewTreeObserver();

            if (viewTreeObserver != null) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Example: display height 1920 and root height 1500 give 420 > 200, so the
                        // keyboard counts as shown. A difference equal to the threshold counts as
                        // hidden. The matching callback runs on every layout pass, not only when
                        // the state flips, so a callback can run many times in a row.
                        if (dm.heightPixels - mRootView.getHeight() > defaultHeightDiffPx) {
                            mIsKeyboardShow = true;

                            if (mOnKeyboardShownAction != null) {
                                mOnKeyboardShownAction.run();
                            }
                        } else {
                            mIsKeyboardShow = false;

                            if (mOnKeyboardHiddenAction != null) {
                                mOnKeyboardHiddenAction.run();
                            }
                        }
                    }
                });
            }
        }
    }

    public boolean isKeyboardShow() {
        return mIsKeyboardShow;
    }

    public SoftInputHandler setOnSoftInputShownAction(Runnable action) {
        mOnKeyboardShownAction = action;

        return this;
    }

    public SoftInputHandler setOnSoftInputHiddenAction(Runnable action) {
        mOnKeyboardHiddenAction = action;

        return this;
    }

    /**
     * Overrides the flag only until the next layout pass recomputes it.
     */
    public void setKeyboardShow(boolean keyboardShow) {
        mIsKeyboardShow = keyboardShow;
    }
}
