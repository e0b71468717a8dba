package com.lormevio.notate.data.storage.contactsettingsrepository

import com.lormevio.notate.repository.IContactSettingsRepository
import com.lormevio.notate.repository.userpreferences.IUserPreferencesRepository

/** Keeps the contact settings in the user preferences (scan languages, file-as mapping). */
class ContactSettingsRepository(
    private val userPreferences: IUserPreferencesRepository
) : IContactSettingsRepository
