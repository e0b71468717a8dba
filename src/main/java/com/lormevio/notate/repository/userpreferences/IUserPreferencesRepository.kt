/*
 * Holds the user's settings as read-write properties, each read and changed by plain assignment;
 * five are on-off switches.
 */
package com.lormevio.notate.repository.userpreferences

import com.lormevio.notate.model.AuthenticationMode
import com.lormevio.notate.model.SortOrder

interface IUserPreferencesRepository {
    var isAudioAttachmentsSharingEnabled: Boolean
    var isAttachmentsSharingEnabled: Boolean
    var isReminderNotificationsEnabled: Boolean
    var isGeoLocationEnabled: Boolean
    var isLoggingEnabled: Boolean
    /**
     * Scan languages are kept here as plain strings, not as typed language values.
     */
    var contactScanLanguages: Set<String>
    var fileAsMapping: String
    var authenticationMode: AuthenticationMode
    var notebookSortOrder: SortOrder
}
