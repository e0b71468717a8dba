package com.lormevio.notate.repository

import com.lormevio.notate.model.business_cards.enums.RecognizableLanguagesTypes

/** The settings of the contacts made from scanned business cards. */
interface IContactSettingsRepository {
    /** The languages that cards are read in. */
    var scanLanguages: Set<RecognizableLanguagesTypes>
}
