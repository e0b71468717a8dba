package com.lormevio.notate.repository.mdm

import android.app.Activity
import android.app.Application

/** Told when the application and each wrapped activity are initialised. */
interface IMdmLifecycleListener {
    fun onInitActivity(activity: Activity)
    fun onInitApplication(application: Application)
}
