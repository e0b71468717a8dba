package com.lormevio.notate.presentation.base

/** A screen that a presenter drives: it is told when work ends and what went wrong. */
interface LeView {
    fun hideLoading()

    fun showError(message: String)
}
