package com.lormevio.notate.model

import android.app.Application

/** Told by the application when it is created. */
interface IApplicationLifecycleListener {
    fun onCreate(app: Application)
}
