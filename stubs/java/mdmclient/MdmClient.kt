// Stand-in for the MDM client app on the device, which delivers the app configuration (the
// policies) chosen by its administrator. Here the run chooses the configuration. The client starts
// the app's config service with the configuration and an intent to start once it is applied, as
// com.talrotra.service.AppConnectConfigService reads them. It hands out no licence key.
package mdmclient

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle

object MdmClient {
    /** Whether [intent] is the app's request for its configuration. */
    fun isConfigRequest(intent: Intent?) = intent?.action?.endsWith(".REQUEST_CONFIG") == true

    /** The client's service that the app starts when the configuration is applied. */
    val configAppliedService = ComponentName("mdmclient", "mdmclient.ConfigAppliedService")

    /**
     * The intent that starts the app's config service with [config]: keys as the administrator
     * writes them (allowcamera, allowfiles, licensingkey, ...), values as strings.
     */
    fun configIntent(context: Context, config: Map<String, String>): Intent {
        val bundle = Bundle()
        config.forEach { (key, value) -> bundle.putString(key, value) }
        return Intent()
            .setClassName(context, "com.talrotra.service.AppConnectConfigService")
            .putExtra("config", bundle)
            .putExtra("configAppliedIntent", Intent().setComponent(configAppliedService))
    }

    /** Reads a configuration written as "key=value,key=value". */
    fun parse(text: String): Map<String, String> =
        text.split(',').map { it.trim() }.filter { it.contains('=') }
            .associate { it.substringBefore('=').trim() to it.substringAfter('=').trim() }
}
