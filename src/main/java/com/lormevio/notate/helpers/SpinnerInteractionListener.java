/*
 * Forwards spinner selections to a Kotlin callback only when they follow a touch, so selections
 * made from code without a touch are not reported. It must be set as both the touch listener and
 * the item-selected listener of the same spinner: onTouch arms a flag and onItemSelected consumes
 * it.
 */
package com.lormevio.notate.helpers;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SpinnerInteractionListener implements View.OnTouchListener, AdapterView.OnItemSelectedListener{

    /**
     * Receives the selected position.
     */
    private Function1<Integer, Unit> mFunc;

    public SpinnerInteractionListener(Function1<Integer, Unit> func) {
        mFunc = func;
    }

    /**
     * Set by a touch and cleared after the next selection is handled.
     */
    boolean userSelect = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        userSelect = true;
        // Returning false leaves the touch unconsumed, so the spinner still handles it and opens.
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (userSelect) {
            // Any exception from the callback is caught and dropped, so the flag below is still
            // cleared.
            try {
                mFunc.invoke(pos);
            } catch (Exception ex) {

            }
            userSelect = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
