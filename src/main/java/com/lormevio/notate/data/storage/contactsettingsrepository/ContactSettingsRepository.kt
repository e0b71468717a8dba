/*
 * Maps the scan-language set to and from the set of enum names kept in the user preferences.
 * Nothing is cached here, so each read reflects what is currently stored.
 */
package com.lormevio.notate.data.storage.contactsettingsrepository

import com.lormevio.notate.model.business_cards.enums.RecognizableLanguagesTypes
import com.lormevio.notate.repository.IContactSettingsRepository
import com.lormevio.notate.repository.userpreferences.IUserPreferencesRepository

/** Keeps the contact settings in the user preferences (scan languages, file-as mapping). */
class ContactSettingsRepository(
    private val userPreferences: IUserPreferencesRepository
) : IContactSettingsRepository {

    /**
     * Reading throws IllegalArgumentException if a stored name matches no constant, for example
     * after a constant is renamed.
     */
    override var scanLanguages: Set<RecognizableLanguagesTypes>
        get() = userPreferences.contactScanLanguages.map { RecognizableLanguagesTypes.valueOf(it) }.toSet()
        set(value) {
            userPreferences.contactScanLanguages = value.map { it.name }.toSet()
        }
}
