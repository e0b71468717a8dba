/*
 * Contract for exposing errors as LiveData; the launch extension posts failures here.
 */
package com.lormevio.notate.presentation.base

import androidx.lifecycle.MutableLiveData

import com.lormevio.notate.ui.core.Event

interface ViewModelErrorHandler {
    val onError: MutableLiveData<Event<Exception>>
}
