package com.lormevio.notate.activity.template

import android.content.Context
import android.os.AsyncTask
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.Toolbar
import com.lormevio.notate.app.dialog.ProgressDialogFragment

/** The app's Java-side screens: the toolbar they set up, the keyboard and background work. */
abstract class BaseActivity : BaseActivityKt() {

    @JvmField
    protected var toolbar: Toolbar? = null

    fun hideKeyboard() {
        val view = currentFocus ?: window.decorView
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Runs [background] off the main thread, then [ui] on it; with [showProgress] a progress
     * dialog stays up meanwhile.
     */
    fun runInTheBackground(background: Runnable, ui: Runnable?, showProgress: Boolean) {
        val progress = if (showProgress) ProgressDialogFragment().also {
            it.isCancelable = false
            it.show(supportFragmentManager, PROGRESS_TAG)
        } else null
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            background.run()
            runOnUiThread {
                progress?.dismissAllowingStateLoss()
                ui?.run()
            }
        }
    }

    private companion object {
        const val PROGRESS_TAG = "background_progress"
    }
}
