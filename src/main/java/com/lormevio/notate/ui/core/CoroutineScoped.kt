package com.lormevio.notate.ui.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/** Something that is its own coroutine scope; [dispose] cancels the coroutines it started. */
interface CoroutineScoped : CoroutineScope {
    fun dispose() = coroutineContext.cancel()
}
