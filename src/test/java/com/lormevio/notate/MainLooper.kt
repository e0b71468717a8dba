package com.lormevio.notate

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Test helper: runs the main looper until [condition] holds, and fails after [millis]. */
fun waitFor(what: String, millis: Long = 20000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}
