package com.lormevio.notate.presentation

import android.content.pm.ApplicationInfo
import com.lormevio.notate.R
import com.lormevio.notate.core.CoreApplication

/** The app's Application (the manifest names it). */
open class NotateApp : CoreApplication() {

    init {
        instance = this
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
