/*
 * Translates between the app's enums and the engine's integer constants in both directions.
 * Outgoing, a recognition language becomes the engine's language option. Incoming, the style code
 * of a recognised field becomes the app's contact item type. Both are stateless when expressions.
 * The field lookup is what RecognizeImageCallback runs for every item the engine returns.
 */
package com.lormevio.notate.data.storage.scanbusinesscards.mappers

import com.pelrofen.nativelib.BCREngine
import com.pelrofen.sdk.BCRSDK
import com.lormevio.notate.model.business_cards.enums.ContactItemTypes
import com.lormevio.notate.model.business_cards.enums.RecognizableLanguagesTypes

/** Between the app's card types and the engine's codes. */
object BCRSDKSubtypesMapper {

    /** The engine's code for the language, or -1 where the engine has none. */
    fun getSdkLanguageCodeByName(language: RecognizableLanguagesTypes): Int = when (language) {
        // This when has no else, so it compiles only while every RecognizableLanguagesTypes value
        // has a branch. A language added to that enum stops the build until it is mapped here, and
        // each language therefore always yields one of these engine constants.
        RecognizableLanguagesTypes.ENGLISH -> BCRSDK.ISLangOpt_English
        RecognizableLanguagesTypes.CHINESE_SIMPLIFIED -> BCRSDK.ISLangOpt_Chinese_Simp
        RecognizableLanguagesTypes.CHINESE_TRADITIONAL -> BCRSDK.ISLangOpt_Chinese_Trad
        RecognizableLanguagesTypes.JAPANESE -> BCRSDK.ISLangOpt_Japanese
        RecognizableLanguagesTypes.KOREAN -> BCRSDK.ISLangOpt_Korean
        RecognizableLanguagesTypes.DANISH -> BCRSDK.ISLangOpt_Danish
        RecognizableLanguagesTypes.DUTCH -> BCRSDK.ISLangOpt_Dutch
        RecognizableLanguagesTypes.FINNISH -> BCRSDK.ISLangOpt_Finnish
        RecognizableLanguagesTypes.FRENCH -> BCRSDK.ISLangOpt_French
        RecognizableLanguagesTypes.GERMAN -> BCRSDK.ISLangOpt_German
        RecognizableLanguagesTypes.HUNGARIAN -> BCRSDK.ISLangOpt_Hungarian
        RecognizableLanguagesTypes.ITALIAN -> BCRSDK.ISLangOpt_Italian
        RecognizableLanguagesTypes.NORWEGIAN -> BCRSDK.ISLangOpt_Norwegian
        RecognizableLanguagesTypes.PORTUGUESE -> BCRSDK.ISLangOpt_Portuguese
        RecognizableLanguagesTypes.RUSSIAN -> BCRSDK.ISLangOpt_Russia
        RecognizableLanguagesTypes.SPANISH -> BCRSDK.ISLangOpt_Spanish
        RecognizableLanguagesTypes.SWEDISH -> BCRSDK.ISLangOpt_Swedish
    }

    /** The app's type of a field the engine recognised (BCREngine.AttrbStyle_*), or null for none. */
    fun getContactItemType(attrbStyle: Int): ContactItemTypes? = when (attrbStyle) {
        // RecognizeImageCallback drops any field for which this gives null. An engine style that
        // is missing from these branches therefore never reaches the card.
        BCREngine.AttrbStyle_NAME -> ContactItemTypes.NAME
        // A full name, a first name and a last name each map to their own type, so the items keep
        // whatever split the engine reported.
        BCREngine.AttrbStyle_FIRST_NAME -> ContactItemTypes.FIRST_NAME
        BCREngine.AttrbStyle_LAST_NAME -> ContactItemTypes.LAST_NAME
        BCREngine.AttrbStyle_WORKTEL -> ContactItemTypes.WORK_PHONE
        BCREngine.AttrbStyle_HOMETEL -> ContactItemTypes.HOME_PHONE
        BCREngine.AttrbStyle_FAX -> ContactItemTypes.FAX
        BCREngine.AttrbStyle_MOBILE -> ContactItemTypes.MOBILE_PHONE
        BCREngine.AttrbStyle_EMAIL -> ContactItemTypes.EMAIL
        BCREngine.AttrbStyle_WEB -> ContactItemTypes.WEB
        BCREngine.AttrbStyle_JOBTITLE -> ContactItemTypes.JOB_TITLE
        BCREngine.AttrbStyle_COMPANY -> ContactItemTypes.COMPANY
        // ADDRESS is the one type for which RecognizeImageCallback also builds an address part.
        BCREngine.AttrbStyle_ADDRESS -> ContactItemTypes.ADDRESS
        BCREngine.AttrbStyle_POSTCODE -> ContactItemTypes.POSTCODE
        BCREngine.AttrbStyle_NOTE -> ContactItemTypes.NOTE
        BCREngine.AttrbStyle_IM -> ContactItemTypes.IM
        BCREngine.AttrbStyle_SNS -> ContactItemTypes.SNS
        BCREngine.AttrbStyle_DEPARTMENT -> ContactItemTypes.DEPARTMENT
        BCREngine.AttrbStyle_OTHERNAME -> ContactItemTypes.OTHER_NAME
        BCREngine.AttrbStyle_COMPANY_REGISTER_CODE -> ContactItemTypes.COMPANY_REGISTER_CODE
        else -> null
    }
}
