/*
 * Asks an outside configuration service for this app's policies once, five seconds after the
 * application is created. onCreate starts a coroutine that waits and then calls requestPolicies.
 * That method builds an implicit service intent carrying the package name, turns it into an
 * explicit one through createExplicitFromImplicitIntent, and starts the service only when exactly
 * one service matches. Failures are logged rather than thrown, and nothing here handles a reply.
 */
package com.lormevio.notate.data.storage.policy

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import com.valmelix.FPIntent
import com.valmelix.FPReflect
import com.valmelix.transformer.wrapper.AppStorage
import com.valmelix.transformer.wrapper.FieldWrappers
import com.lormevio.notate.model.IApplicationLifecycleListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class PolicyRetriever(
        private val context: Context
) : IApplicationLifecycleListener{

    override fun onCreate(app: Application) {
        // GlobalScope ties this coroutine to no lifecycle, so nothing here cancels the delayed
        // request.
        GlobalScope.launch {
            delay(5_000)

            requestPolicies()
        }
    }

    private fun requestPolicies() {
        try {
            // get policies
            val intent = FPIntent("com.mobileiron.REQUEST_CONFIG")
            intent.putExtra("packageName", AppStorage.getPackageName(context))
            // A null result means no service, or more than one, matched, and then nothing is
            // started and nothing is logged.
            val explicitIntent = createExplicitFromImplicitIntent(context, intent)
            if (explicitIntent != null) {
                FPIntent.startService(context, explicitIntent)
            }
        }
        catch (e: Exception){
            // Any exception from building, resolving or starting the intent ends here, so the
            // coroutine finishes quietly after logging.
            Timber.tag(TAG).e(e, "Error during request policies")
        }
    }

    companion object {
        private val TAG = FPReflect.getSimpleName(PolicyRetriever::class.java)

        /**
         * Returns null unless exactly one service handles implicitIntent; two matching services
         * give null rather than a choice between them. On a single match, the returned intent
         * copies the implicit one, including its extras, and names that service's package and
         * class as its component.
         */
        fun createExplicitFromImplicitIntent(context: Context, implicitIntent: Intent): Intent? {
            // Retrieve all services that can match the given intent
            val pm = context.packageManager
            val resolveInfo: List<ResolveInfo>? = FPIntent.queryIntentServices(pm, implicitIntent, 0)

            // Make sure only one match was found
            if (resolveInfo == null || resolveInfo.size != 1) {
                return null
            }

            // Get component info and create ComponentName
            val serviceInfo = resolveInfo[0]
            // The package comes from the matched service's package item info and the class from
            // its name. Together they form the explicit target.
            val packageName: String = FieldWrappers.getPackageItemInfoPackageName(serviceInfo.serviceInfo)
            val className: String = serviceInfo.serviceInfo.name
            val component = ComponentName(packageName, className)

            // Create a new intent. Use the old one for extras and such reuse
            val explicitIntent = FPIntent(implicitIntent)

            // Set the component to be explicit
            FPIntent.setComponent(explicitIntent, component)
            return explicitIntent
        }
    }
}
