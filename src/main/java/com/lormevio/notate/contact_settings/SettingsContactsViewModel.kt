/*
 * Reads the scan-language choice from the contact settings repository and writes changes back to
 * it, one language at a time.
 */
package com.lormevio.notate.contact_settings

import androidx.lifecycle.ViewModel
import com.lormevio.notate.model.business_cards.enums.RecognizableLanguagesTypes
import com.lormevio.notate.repository.IContactSettingsRepository

/** The contacts page: which languages scanned cards are read in. */
class SettingsContactsViewModel(private val contactSettingsRepository: IContactSettingsRepository) : ViewModel() {

    /**
     * Every enum value is offered, in declaration order.
     */
    val languages: List<RecognizableLanguagesTypes> = RecognizableLanguagesTypes.values().toList()

    fun isChosen(language: RecognizableLanguagesTypes) = language in contactSettingsRepository.scanLanguages

    fun setChosen(language: RecognizableLanguagesTypes, chosen: Boolean) {
        val languages = contactSettingsRepository.scanLanguages
        // A new collection is built from the stored one and assigned back, so the repository's
        // setter sees every change. Removing an absent language leaves the contents unchanged.
        contactSettingsRepository.scanLanguages = if (chosen) languages + language else languages - language
    }
}
