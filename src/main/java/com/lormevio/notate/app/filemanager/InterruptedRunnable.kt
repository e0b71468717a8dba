package com.lormevio.notate.app.filemanager

import android.os.Handler
import android.os.Looper

/** Work for [launchInBackground], run off the main thread; it may be interrupted. */
fun interface InterruptedRunnable<T> {
    @Throws(InterruptedException::class)
    fun run(): T
}

/** Runs [task] on a background thread, then hands its result, or what it threw, to the main thread. */
fun <T> launchInBackground(task: InterruptedRunnable<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) {
    val main = Handler(Looper.getMainLooper())
    Thread {
        try {
            val result = task.run()
            main.post { onSuccess(result) }
        } catch (e: Throwable) {
            main.post { onError(e) }
        }
    }.start()
}
