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

/** A scanned card's fields; saved, they become a contact in the Exchange account. */
class ScannedDetailsViewModel(
    private val exchangeAccountRepository: SupportExchangeAccountRepository,
    private val exchangeServerFactory: ExchangeServerFactory
) : CoroutineScopedViewModel() {

    val items = mutable<ArrayList<DataBusinessCardItem>>(ArrayList())
    val emptyContactEvent = event<Unit>()
    val savedEvent = event<Boolean>()

    private fun valueOf(type: ContactItemTypes) = items.value!!.firstOrNull { it.contactItemType == type }?.value?.trim().orEmpty()

    fun saveContact() {
        val name = valueOf(ContactItemTypes.NAME).ifEmpty {
            listOf(valueOf(ContactItemTypes.FIRST_NAME), valueOf(ContactItemTypes.LAST_NAME)).filter { it.isNotEmpty() }.joinToString(" ")
        }
        val email = valueOf(ContactItemTypes.EMAIL)
        if (name.isEmpty() && email.isEmpty()) {
            emptyContactEvent.value = com.lormevio.notate.ui.core.Event(Unit)
            return
        }
        launch {
            val saved = try {
                exchangeServerFactory.serverFor(exchangeAccountRepository.getEWSNotebook()).createContact(object : ICreateContactModel {
                    override fun getDisplayName() = name
                    override fun getEmail() = email
                })
            } catch (e: Exception) {
                Timber.w(e, "The contact was not saved")
                false
            }
            savedEvent.postValue(com.lormevio.notate.ui.core.Event(saved))
        }
    }
}
