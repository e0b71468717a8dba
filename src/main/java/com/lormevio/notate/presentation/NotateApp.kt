package com.lormevio.notate.presentation

import android.content.pm.ApplicationInfo
import com.lormevio.notate.R
import com.lormevio.notate.core.CoreApplication
import com.lormevio.notate.data.crashes.TimberUncaughtExceptionHandler
import com.lormevio.notate.di.appModule
import com.lormevio.notate.di.mdmModule
import com.lormevio.notate.di.repositoriesModule
import com.lormevio.notate.di.viewModelsModule
import com.lormevio.notate.model.IApplicationLifecycleListener
import com.lormevio.notate.repository.mdm.IMdmLifecycleListener
import com.lormevio.notate.util.FileLogger
import android.content.Context
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.androidXModule
import org.kodein.di.direct
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import timber.log.Timber

/** The app's Application (the manifest names it); it holds the container that the screens and services ask. */
open class NotateApp : CoreApplication(), KodeinAware {

    override val kodein: Kodein by Kodein.lazy {
        import(androidXModule(this@NotateApp))
        bind<Context>() with instance(this@NotateApp)
        import(appModule)
        // the repositories' module declares the lifecycle listeners' set that the policies add to
        import(repositoriesModule)
        import(mdmModule)
        import(viewModelsModule)
    }

    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        // Log lines go to the file that is sent with the logs, and a crash is written there first.
        val fileLogger = FileLogger(this)
        Timber.plant(fileLogger)
        TimberUncaughtExceptionHandler(fileLogger)
        kodein.direct.instance<Set<IMdmLifecycleListener>>().forEach { it.onInitApplication(this) }
        kodein.direct.instance<Set<IApplicationLifecycleListener>>().forEach { it.onCreate(this) }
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
