/*
 * Reports facts about the device, drawn from a resource, the package info and `Build` fields.
 * `formFactor` reads the `is_tablet` string resource each time it is accessed. `getShortDetails`
 * builds a text block with the app version, Android version and device model, and uses a fixed
 * message instead if the package lookup fails.
 */
package com.lormevio.notate.data.storage.deviceconfiguration

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

import com.valmelix.transformer.wrapper.AppStorage
import com.lormevio.notate.data.R
import com.lormevio.notate.model.FormFactor
import com.lormevio.notate.repository.deviceconfiguration.IDeviceConfigurationRepository

class DeviceConfigurationStorage(
    private val context: Context
) : IDeviceConfigurationRepository {
    override val formFactor: FormFactor
        get() {
            // `toBoolean` is true only for "true" in any letter case, so any other resource value
            // gives `Phone`.
            val isTablet: Boolean = context.getString(R.string.is_tablet).toBoolean()
            return if (isTablet) FormFactor.Tablet else FormFactor.Phone
        }

    override fun getShortDetails(): String {
        val shortDetails = StringBuilder()
        try {
            val packageInfo: PackageInfo = AppStorage.getPackageInfo(context.packageManager, AppStorage.getPackageName(context), 0)
            with(shortDetails) {
                // These three newlines put blank lines above the details wherever the text is
                // placed, for example when it becomes an email body.
                append("\n\n\n")
                append("App Version: ").append(packageInfo.versionName).append("\n")
                append("Android Version: ").append(Build.VERSION.RELEASE).append("\n")
                append("Device Model: ").append(Build.MODEL)
            }
        } catch (exception: PackageManager.NameNotFoundException) {
            // Parts already appended are kept only if the lookup itself succeeded, because the
            // lookup runs before any append.
            shortDetails.append("Can't retrieve the short details")
        }
        return shortDetails.toString()
    }
}
