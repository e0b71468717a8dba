package com.lormevio.notate.presentation

import android.content.pm.ApplicationInfo
import com.lormevio.notate.R
import com.lormevio.notate.core.CoreApplication
import com.lormevio.notate.data.crashes.TimberUncaughtExceptionHandler
import com.lormevio.notate.util.FileLogger
import timber.log.Timber

/** The app's Application (the manifest names it). */
open class NotateApp : CoreApplication() {

    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        // Log lines go to the file that is sent with the logs, and a crash is written there first.
        val fileLogger = FileLogger(this)
        Timber.plant(fileLogger)
        TimberUncaughtExceptionHandler(fileLogger)
    }

    companion object {
        private lateinit var instance: NotateApp

        /** Whether the app runs with the tablet layouts (smallest width 600dp and more). */
        @JvmStatic
        fun isTablet(): Boolean = instance.getString(R.string.is_tablet).toBoolean()

        /** Whether this is a release build (not debuggable). */
        @JvmStatic
        fun isRelease(): Boolean = (instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0
    }
}
