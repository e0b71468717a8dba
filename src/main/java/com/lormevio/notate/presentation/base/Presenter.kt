package com.lormevio.notate.presentation.base

/** Drives a view [V]; destroyed with it. */
interface Presenter<V> {
    fun destroy()
}
