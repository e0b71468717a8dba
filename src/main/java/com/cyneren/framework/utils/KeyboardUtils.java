/*
 * Shows and hides the soft keyboard through an InputMethodManager obtained with
 * LockSmithWrapper.getSystemServiceHooked. When a view is available, hiding uses
 * hideSoftInputFromWindow with that view's window token, and the call is repeated with
 * HIDE_NOT_ALWAYS if the first one returns false. Without a view the code falls back to
 * toggleSoftInput, which flips the keyboard's state rather than hiding it. Where the aim is to
 * hide, that toggle is guarded by isAcceptingText.
 */
package com.cyneren.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valmelix.locksmith.LockSmithWrapper;

public class KeyboardUtils {

	public static void showKeyboard(Activity activity) {
		InputMethodManager inputMgr = (InputMethodManager)LockSmithWrapper.getSystemServiceHooked(activity, activity.INPUT_METHOD_SERVICE);
		// With nothing focused there is no view to show input for, so the keyboard is toggled with
		// SHOW_FORCED instead.
		if (activity.getCurrentFocus() == null) {
			inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);	
		} else {
			inputMgr.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
		}
	}
	
	/**
	 * Hide keyboard if possible, otherwise toggle it instead
	 */
	public static void hideKeyboard(Activity activity) {
		// A null activity is ignored here, but the two-argument overload reads activity without a
		// check and needs a non-null one.
		if (activity != null) {
			hideKeyboard(activity, null);
		}
	}

	public static void hideKeyboard(Activity activity, View view) {
		InputMethodManager inputManager = (InputMethodManager)LockSmithWrapper.getSystemServiceHooked(activity, activity.INPUT_METHOD_SERVICE);
		
		// Try and get a valid view to hide soft input from
		View currentFocusedView = view;
		// An explicitly passed view takes priority, and the current focus is used only when none
		// is given.
		if (currentFocusedView == null) {
			currentFocusedView = activity.getCurrentFocus();
		}
		
		// Otherwise, toggle if possible (accepting text)
		if (currentFocusedView == null && inputManager.isAcceptingText()) {
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		// Else we have a valid view so hide normally
		} else if (currentFocusedView != null) {
			// A false return means this request did not hide the keyboard, so a second request is
			// made with HIDE_NOT_ALWAYS.
			if (!inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0)) {
				inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	public static void hideKeyboardForFocusedView(Activity activity) {
		InputMethodManager inputMgr = (InputMethodManager)LockSmithWrapper.getSystemServiceHooked(activity, activity.INPUT_METHOD_SERVICE);
		View currentFocusedView =  activity.getCurrentFocus();
		// Does nothing when no view has focus, unlike hideKeyboard, which falls back to toggling.
		if (currentFocusedView != null && !inputMgr.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0)) {
			inputMgr.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public static void hideKeyboardForEditText(Context context, EditText editText) {
		InputMethodManager inputMgr = (InputMethodManager)LockSmithWrapper.getSystemServiceHooked(context, Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void hideKeyboardForView(Context context, View view) {
		InputMethodManager inputMgr = (InputMethodManager)LockSmithWrapper.getSystemServiceHooked(context, Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public static void hideKeyboardWithoutView(Context context) {
		InputMethodManager inputManager = (InputMethodManager)LockSmithWrapper.getSystemServiceHooked(context, Context.INPUT_METHOD_SERVICE);
		// This toggles rather than hides, so it only toggles while input is being accepted.
		if (inputManager.isAcceptingText()) {
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

    /**
     * Focus is requested first so the EditText is the input target when showSoftInput runs.
     * SHOW_IMPLICIT marks the request as not explicitly user-initiated, unlike the SHOW_FORCED
     * used in showKeyboard.
     */
    public static void requestFocusAndShowKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) LockSmithWrapper.getSystemServiceHooked(editText.getContext(), Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
