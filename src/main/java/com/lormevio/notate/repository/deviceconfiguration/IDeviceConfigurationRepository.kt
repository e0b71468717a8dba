package com.lormevio.notate.repository.deviceconfiguration

import com.lormevio.notate.model.FormFactor

interface IDeviceConfigurationRepository {
    val formFactor: FormFactor

    /** App, Android and device versions, for the logs mail. */
    fun getShortDetails(): String
}
