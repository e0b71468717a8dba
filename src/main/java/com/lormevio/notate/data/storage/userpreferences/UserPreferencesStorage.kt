/*
 * Keeps the user's app settings in the user_prefs SharedPreferences file. Each property reads one
 * key through a getter with a default and writes it through its own editor, except the sort order,
 * which uses two keys. Enum settings are stored as ordinals and boolean flags default to true. The
 * logging flag is handed to FileLogger and never touches this file.
 */
package com.lormevio.notate.data.storage.userpreferences

import android.content.Context
import android.content.SharedPreferences
import com.valmelix.transformer.wrapper.AppStorage
import com.lormevio.notate.model.AuthenticationMode
import com.lormevio.notate.model.SortCriteria
import com.lormevio.notate.model.SortDirection
import com.lormevio.notate.model.SortOrder
import com.lormevio.notate.repository.userpreferences.IUserPreferencesRepository
import com.lormevio.notate.util.FileLogger

class UserPreferencesStorage(
    private val context: Context
) : IUserPreferencesRepository {

    /**
     * by lazy waits to open the preferences file until a property is first used, and its default
     * synchronisation means concurrent first accesses share one instance.
     */
    private val userPreferences: SharedPreferences by lazy {
        AppStorage.getSharedPreferences(context, PreferencesFilename, 0)
    }

    override var isAudioAttachmentsSharingEnabled: Boolean
        get() = userPreferences.getBoolean(AudioSharingKey, true)
        set(value) {
            // apply updates the in-memory values at once and writes to disk asynchronously, so a
            // read right after the set sees the new value. Every setter below does the same.
            userPreferences.edit().run {
                putBoolean(AudioSharingKey, value)
                apply()
            }
        }

    override var isAttachmentsSharingEnabled: Boolean
        get() = userPreferences.getBoolean(AttachmentsSharingKey, true)
        set(value) {
            userPreferences.edit().run {
                putBoolean(AttachmentsSharingKey, value)
                apply()
            }
        }

    override var isReminderNotificationsEnabled: Boolean
        get() = userPreferences.getBoolean(ReminderNotificationKey, true)
        set(value) {
            userPreferences.edit().run {
                putBoolean(ReminderNotificationKey, value)
                apply()
            }
        }

    override var isGeoLocationEnabled: Boolean
        get() = userPreferences.getBoolean(GeoLocationKey, true)
        set(value) {
            userPreferences.edit().run {
                putBoolean(GeoLocationKey, value)
                apply()
            }
        }

    /**
     * Reads and writes go straight to FileLogger and are not stored under any key in user_prefs.
     */
    override var isLoggingEnabled: Boolean
        get() = FileLogger.isEnabled(context)
        set(value) = FileLogger.setEnabled(context, value)

    override var contactScanLanguages: Set<String>
        get() = userPreferences.getStringSet(ContactScanLanguagesKey, HashSet<String>())
        set(value) {
            userPreferences.edit().run {
                putStringSet(ContactScanLanguagesKey, value)
                apply()
            }
        }

    override var fileAsMapping: String
        get() = userPreferences.getString(FileAsMappingKey, "")
        set(value) {
            userPreferences.edit().run {
                putString(FileAsMappingKey, value)
                apply()
            }
        }

    override var authenticationMode: AuthenticationMode
        get() {
            // Stored as an ordinal under settings_last_state, with ByEmail's ordinal used when
            // nothing is saved.
            val openWithTypeInt =
                userPreferences.getInt(SettingsLastStateKey, AuthenticationMode.ByEmail.ordinal)
            // values()[ordinal] throws ArrayIndexOutOfBoundsException when the saved ordinal is
            // past the last constant, and reordering the enum makes saved ordinals pick different
            // modes.
            return AuthenticationMode.values()[openWithTypeInt]
        }
        set(value) {
            userPreferences.edit().run {
                putInt(SettingsLastStateKey, value.ordinal)
                apply()
            }
        }

    override var notebookSortOrder: SortOrder
        get() {
            // Each half falls back on its own, so if only sort_criteria was saved, the direction
            // still defaults to DESC.
            val defaultSortOrder = SortOrder(
                SortCriteria.SORT_BY_CREATED_DATE,
                SortDirection.DESC
            )
            val sortCriteriaInt = userPreferences.getInt(
                SortCriteriaKey,
                defaultSortOrder.criteria.ordinal
            )
            val sortDirectionInt = userPreferences.getInt(
                SortDirectionKey,
                defaultSortOrder.direction.ordinal
            )

            // Uses the same ordinal lookup as authenticationMode, so the order of SortCriteria and
            // SortDirection must stay stable for saved values to keep their meaning.
            return SortOrder(
                SortCriteria.values()[sortCriteriaInt],
                SortDirection.values()[sortDirectionInt]
            )
        }
        set(value) {
            userPreferences.edit().run {
                // Both keys are written in one editor and one apply, so they are committed
                // together.
                putInt(SortCriteriaKey, value.criteria.ordinal)
                putInt(SortDirectionKey, value.direction.ordinal)
                apply()
            }
        }

    companion object {
        private const val PreferencesFilename = "user_prefs"
        private const val AudioSharingKey = "audio_share"
        private const val AttachmentsSharingKey = "attachment_share"
        private const val ReminderNotificationKey = "reminder_notification"
        private const val GeoLocationKey = "geolocation"
        private const val SettingsLastStateKey = "settings_last_state"
        private const val SortCriteriaKey = "sort_criteria"
        private const val SortDirectionKey = "sort_direction"
        private const val ContactScanLanguagesKey = "contact_scan_languages"
        private const val FileAsMappingKey = "file_as_mapping"
    }
}
