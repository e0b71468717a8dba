package com.cyneren.framework.utils.loader

import android.content.Context
import androidx.loader.content.AsyncTaskLoader

/**
 * A loader that loads once in the background, keeps its result and hands it again to a restarted
 * user; a content change loads anew.
 */
abstract class GeneralLoader<T>(context: Context) : AsyncTaskLoader<T>(context) {

    private var result: T? = null

    override fun onStartLoading() {
        result?.let { deliverResult(it) }
        if (takeContentChanged() || result == null) {
            forceLoad()
        }
    }

    override fun deliverResult(data: T?) {
        result = data
        if (isStarted) {
            super.deliverResult(data)
        }
    }

    override fun onStopLoading() {
        cancelLoad()
    }

    override fun onReset() {
        onStopLoading()
        result = null
    }
}
