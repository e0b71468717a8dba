/*
 * Holds a scanned card's fields and turns them into an Exchange contact when saveContact is
 * called. A display name and an e-mail address are required in the sense that at least one of them
 * must be non-blank. Otherwise emptyContactEvent fires and nothing is sent. The contact is created
 * in a coroutine, and its outcome, including false for any exception, is posted to savedEvent.
 */
package com.lormevio.notate.business_card_scanner.scanned_details

import com.calvirel.ews_requests.create_contact.interfaces.ICreateContactModel
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.model.business_cards.DataBusinessCardItem
import com.lormevio.notate.model.business_cards.enums.ContactItemTypes
import com.lormevio.notate.service.factories.ExchangeServerFactory
import com.lormevio.notate.ui.core.CoroutineScopedViewModel
import com.lormevio.notate.ui.extension.event
import com.lormevio.notate.ui.extension.mutable
import kotlinx.coroutines.launch
import timber.log.Timber

/** A scanned card's fields; saved, they become a contact in the Exchange account, each in its contact property. */
class ScannedDetailsViewModel(
    private val exchangeAccountRepository: SupportExchangeAccountRepository,
    private val exchangeServerFactory: ExchangeServerFactory
) : CoroutineScopedViewModel() {

    /**
     * Starts empty. The fragment sets it from the card and from the edit dialog.
     */
    val items = mutable<ArrayList<DataBusinessCardItem>>(ArrayList())
    val emptyContactEvent = event<Unit>()
    val savedEvent = event<Boolean>()

    /**
     * Takes the first item of the type, trimmed. A missing item or a null value gives an empty
     * string.
     */
    private fun valueOf(type: ContactItemTypes) = items.value!!.firstOrNull { it.contactItemType == type }?.value?.trim().orEmpty()

    /** The field's value, or null where the card has none. */
    private fun fieldOf(type: ContactItemTypes) = valueOf(type).ifEmpty { null }

    fun saveContact() {
        // With no full name, the name is built from first and last name. For example, no NAME
        // item, " Ann " and an empty last name give "Ann", not "Ann ".
        val name = valueOf(ContactItemTypes.NAME).ifEmpty {
            listOf(valueOf(ContactItemTypes.FIRST_NAME), valueOf(ContactItemTypes.LAST_NAME)).filter { it.isNotEmpty() }.joinToString(" ")
        }
        val email = valueOf(ContactItemTypes.EMAIL)
        // A contact needs a name or an e-mail address, so with neither the dialog is requested and
        // no request is made.
        if (name.isEmpty() && email.isEmpty()) {
            emptyContactEvent.value = com.lormevio.notate.ui.core.Event(Unit)
            return
        }
        launch {
            val saved = try {
                // The server is chosen for the account's EWS notebook. Each getter returns null
                // for fields the card lacks, so empty values are not sent as blanks.
                exchangeServerFactory.serverFor(exchangeAccountRepository.getEWSNotebook()).createContact(object : ICreateContactModel {
                    override fun getDisplayName() = name
                    override fun getEmail() = email
                    override fun getGivenName() = fieldOf(ContactItemTypes.FIRST_NAME)
                    override fun getSurname() = fieldOf(ContactItemTypes.LAST_NAME)
                    override fun getJobTitle() = fieldOf(ContactItemTypes.JOB_TITLE)
                    override fun getCompanyName() = fieldOf(ContactItemTypes.COMPANY)
                    override fun getDepartment() = fieldOf(ContactItemTypes.DEPARTMENT)
                    override fun getBusinessPhone() = fieldOf(ContactItemTypes.WORK_PHONE)
                    override fun getHomePhone() = fieldOf(ContactItemTypes.HOME_PHONE)
                    override fun getMobilePhone() = fieldOf(ContactItemTypes.MOBILE_PHONE)
                    override fun getBusinessFax() = fieldOf(ContactItemTypes.FAX)
                    override fun getBusinessHomePage() = fieldOf(ContactItemTypes.WEB)
                    override fun getStreet() = fieldOf(ContactItemTypes.ADDRESS)
                    override fun getPostalCode() = fieldOf(ContactItemTypes.POSTCODE)
                    override fun getNotes() = fieldOf(ContactItemTypes.NOTE)
                })
            } catch (e: Exception) {
                Timber.w(e, "The contact was not saved")
                false
            }
            // postValue is used because LiveData accepts it from any thread.
            savedEvent.postValue(com.lormevio.notate.ui.core.Event(saved))
        }
    }
}
