/*
 * An abstract Application base that routes its base context through one shared wrapper kept on
 * LockSmithWrapper, and lets lifecycle callbacks through only according to its flags.
 * attachBaseContext creates the wrapper once, hands it to the framework and installs MultiDex
 * once. If a key is found, it then runs the startup steps and marks the app initialized. onCreate
 * and onConfigurationChanged consult those flags before reaching the superclass, and onTerminate
 * always notifies LockSmithWrapper.
 */
package com.lormevio.notate.core

import android.content.Context
import android.content.res.Configuration
import android.support.multidex.MultiDex
import com.valmelix.locksmith.AppConfig
import com.valmelix.locksmith.BaseContextWrapper
import com.valmelix.locksmith.key.KeyManager
import com.valmelix.locksmith.LockSmithWrapper
import com.valmelix.locksmith.tunnel.RequestExecutor
import com.valmelix.logger.Logger
import com.lormevio.notate.MdmApplication

abstract class CoreApplication : MdmApplication() {

    /**
     * Calls the superclass directly, so it skips the initialization check in the override below.
     */
    private fun performConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    private fun performCreate() {
        super.onCreate()
    }

    private fun performTerminate() {
        super.onTerminate()
    }

    /**
     * Returns the context the framework stored, which is the wrapper passed in attachBaseContext.
     */
    private fun superBaseContext(): Context {
        return super.getBaseContext()
    }

    /**
     * Hands out the context held inside the wrapper, not the wrapper itself.
     */
    override fun getBaseContext(): Context {
        return LockSmithWrapper.appContextWrapper.getBaseContext()
    }

    private fun forwardAttachBaseContext(newBase: Context) {
        // Identity comparison: only a context other than the wrapper is attached to it.
        if (LockSmithWrapper.appContextWrapper !== newBase) {
            // The caller passed a context other than our wrapper; attach it to the wrapper
            Logger.w(
                "StaticWrappers",
                "User wanted to call attachBaseContext with wrapped context users = " + newBase + ", our = " + LockSmithWrapper.appContextWrapper
            )
            LockSmithWrapper.appContextWrapper.attachContext(newBase)
        }
        Logger.i("StaticWrappers", "attachBaseContext user call")
    }

    private fun attachBaseContextInternal(newBase: Context) {
        forwardAttachBaseContext(newBase)
    }

    override fun attachBaseContext(newBase: Context) {
        // The wrapper is created on the first call only; later calls reuse it and ignore a new
        // newBase here.
        if (LockSmithWrapper.appContextWrapper == null) {
            LockSmithWrapper.appContextWrapper = BaseContextWrapper(newBase)
        }
        super.attachBaseContext(LockSmithWrapper.appContextWrapper)

        // The flag makes MultiDex installation and all key-dependent startup run at most once.
        if (!LockSmithWrapper.multiDexInstalled) {
            MultiDex.install(LockSmithWrapper.appContextWrapper)
            LockSmithWrapper.multiDexInstalled = true

            if (LockSmithWrapper.appContext == null) {
                LockSmithWrapper.appContext = this
                LockSmithWrapper.initLockSmith(this)
            }

            if (LockSmithWrapper.secureAppsValid) {

                // Services are only started when a key is already present
                val key = KeyManager.getKey(true)
                LockSmithWrapper.hasKey = key != null
                Logger.d("LockSmithWrapper", "attachBaseContext init called, has key: " + LockSmithWrapper.hasKey)
                if (LockSmithWrapper.hasKey) {
                    Logger.d("LockSmithWrapper", "We have a key!")

                    // setAppInitialized comes last, so if an earlier step throws, the app is not
                    // marked initialized.
                    LockSmithWrapper.selfClearOnFailedTest()
                    Logger.init(true, LockSmithWrapper.appContext)
                    RequestExecutor.start()
                    AppConfig.loadConfig()
                    LockSmithWrapper.requestAppConfig(this)
                    LockSmithWrapper.setAppInitialized(true)
                }
            }
        }
        // Forwards the original context to the wrapper only once startup has completed.
        if (LockSmithWrapper.appInitialized) {
            attachBaseContextInternal(newBase)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Before initialization, configuration changes are dropped and the superclass never sees
        // them.
        if (!LockSmithWrapper.appInitialized) {
            Logger.e(
                "LockSmithWrapper",
                "App not initialized yet. So suppressing onConfigurationChanged"
            )
            return
        }
        performConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        // When secure apps are not valid, super.onCreate is never called at all.
        if (!LockSmithWrapper.secureAppsValid) {
            return
        }
        // Deferred onCreate work runs before the superclass onCreate; an uninitialized app calls
        // super without it.
        if (LockSmithWrapper.appInitialized) {
            LockSmithWrapper.runDelayedOnCreates()
            performCreate()
        } else {
            super.onCreate()
        }
    }

    override fun onTerminate() {
        // finally ensures onAppTerminated runs even if the superclass onTerminate throws.
        try {
            performTerminate()
        } finally {
            LockSmithWrapper.onAppTerminated()
        }
    }
}
