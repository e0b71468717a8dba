package com.lormevio.notate.ui.core

/**
 * A value that LiveData hands on once: the first observer to ask gets it, later ones do not.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    /** The content, or null when it was handled already. */
    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) null else {
            hasBeenHandled = true
            content
        }

    fun peekContent(): T = content
}
