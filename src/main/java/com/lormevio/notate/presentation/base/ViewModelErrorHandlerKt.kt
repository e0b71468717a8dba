@file:JvmName("ViewModelErrorHandlerKt")

package com.lormevio.notate.presentation.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lormevio.notate.ui.core.Event

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Runs the block on the IO dispatcher and posts any exception to onError.
fun <T> T.launch(block: suspend () -> Unit)
        where T : ViewModel, T : ViewModelErrorHandler
{
    // The block runs off the main thread.
    viewModelScope.launch(Dispatchers.IO) {
        try {
            block.invoke()
        } catch (e: Exception) {
            // postValue, since setValue off the main thread throws.
            onError.postValue(Event(e))
        }
    }
}
