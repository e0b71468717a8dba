package com.lormevio.notate.fragment.callback

/** The Exchange login page, told by its controller how the server check goes. */
interface ICallBack {
    /** The server check has started. */
    fun startSync()

    fun closeDialog()

    fun hideKeyboard()

    /** The server could not be reached or refused the account. */
    fun onError()

    fun EwsSetupCompleted()
}
