/*
 * Gives yes-or-no answers on whether reminder notifications and sharing through intents are
 * allowed.
 */
package com.lormevio.notate.service.permissions

interface IPermissionsService {
    fun allowRemindersNotifications(): Boolean
    fun allowIntentSharing(): Boolean
}
