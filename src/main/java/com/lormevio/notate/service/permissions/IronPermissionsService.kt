/*
 * Permission service that refuses both reminder notifications and intent sharing.
 */
package com.lormevio.notate.service.permissions

class IronPermissionsService : IPermissionsService {
    override fun allowRemindersNotifications(): Boolean = false

    override fun allowIntentSharing(): Boolean = false
}
