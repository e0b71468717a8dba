/*
 * Base presenter holding a nullable view that destroy releases.
 */
package com.lormevio.notate.presentation.base

import com.lormevio.notate.ui.core.CoroutineScoped

abstract class CouroutineScopePresenter<View> : CoroutineScoped, Presenter<View> {
    /**
     * Throws NullPointerException when no view is attached.
     */
    val view: View get() = viewRef!!

    var viewRef: View? = null

    override fun destroy() {
        dispose()
        viewRef = null
    }
}
