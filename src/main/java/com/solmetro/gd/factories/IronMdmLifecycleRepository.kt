/*
 * Implements the MDM lifecycle listener so that application initialization sends a configuration
 * request, tagged with the app's package name, as a service start, while activity initialization
 * does nothing.
 */
package com.solmetro.gd.factories

import android.app.Activity
import android.app.Application
import com.valmelix.FPIntent
import com.valmelix.FPReflect
import com.valmelix.transformer.wrapper.AppStorage
import com.lormevio.notate.repository.mdm.IMdmLifecycleListener
import timber.log.Timber

class IronMdmLifecycleRepository : IMdmLifecycleListener {

    companion object {
        private val TAG: String = FPReflect.getSimpleName(IronMdmLifecycleRepository::class.java)
    }

    override fun onInitActivity(activity: Activity) {}
    override fun onInitApplication(application: Application) {
        Timber.tag(TAG).d("Request the app-specific configurations from MobileIron")
        // Any exception from building or starting the request is logged and swallowed, so
        // application initialization continues even when the request cannot be sent.
        try {
            FPIntent("com.mobileiron.REQUEST_CONFIG").let {
                it.putExtra("packageName", AppStorage.getPackageName(application))
                FPIntent.startService(application, it)
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Can't request MobileIron the app-specific configurations")
        }
    }
}
