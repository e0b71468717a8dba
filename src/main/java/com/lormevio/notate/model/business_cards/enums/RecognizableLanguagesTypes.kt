package com.lormevio.notate.model.business_cards.enums

/** The languages a card can be read in; their names are what the settings store. */
enum class RecognizableLanguagesTypes {
    ENGLISH,
    CHINESE_SIMPLIFIED,
    CHINESE_TRADITIONAL,
    JAPANESE,
    KOREAN,
    DANISH,
    DUTCH,
    FINNISH,
    FRENCH,
    GERMAN,
    HUNGARIAN,
    ITALIAN,
    NORWEGIAN,
    PORTUGUESE,
    RUSSIAN,
    SPANISH,
    SWEDISH
}
