/*
 * Minimal ViewModelErrorHandler whose error LiveData starts with no value, one per instance.
 */
package com.lormevio.notate.presentation.base

import androidx.lifecycle.MutableLiveData

import com.lormevio.notate.ui.core.Event

class DefaultViewModelErrorHandler : ViewModelErrorHandler {
    override val onError: MutableLiveData<Event<Exception>> = MutableLiveData()
}
