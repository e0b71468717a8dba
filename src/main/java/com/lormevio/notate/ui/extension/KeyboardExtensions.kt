/*
 * Hide and show the soft keyboard through InputMethodManager. Hiding falls back to the window's
 * decor view when nothing has focus; showing does nothing without a focused view.
 */
package com.lormevio.notate.ui.extension

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

private fun Activity.inputMethods() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

fun hideKeyboard(activity: Activity) {
    val view = activity.currentFocus ?: activity.window.decorView
    activity.inputMethods().hideSoftInputFromWindow(view.windowToken, 0)
}

fun showKeyboard(activity: Activity) {
    activity.currentFocus?.let { activity.inputMethods().showSoftInput(it, InputMethodManager.SHOW_IMPLICIT) }
}
