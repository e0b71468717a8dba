/*
 * The engine calls onRecognize with a result code and the recognised fields. That method turns
 * each field into a card item through BCRSDKSubtypesMapper and resumes the suspended caller's
 * continuation with the list. The other two callbacks only acknowledge with true.
 */
package com.lormevio.notate.data.storage.scanbusinesscards

import com.pelrofen.sdk.BCRSDK
import com.pelrofen.sdk.ContactInfo
import com.lormevio.notate.data.storage.scanbusinesscards.mappers.BCRSDKSubtypesMapper
import com.lormevio.notate.model.business_cards.DataBusinessCardAddressItem
import com.lormevio.notate.model.business_cards.DataBusinessCardItem
import com.lormevio.notate.model.business_cards.enums.ContactItemTypes
import java.util.Date
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Hands the engine's recognition to the waiting caller, once: the card's fields, sorted, or an
 * empty list where the card was not recognised. The later steps (processed image, server result)
 * are not waited for.
 */
class RecognizeImageCallback(
    private val continuation: Continuation<List<DataBusinessCardItem>>
) : BCRSDK.ResultCallback {

    /**
     * Resumes the continuation on every call, whether or not recognition worked. A continuation
     * may be resumed only once, so this must be the only onRecognize call for this instance.
     */
    override fun onRecognize(resultCode: Int, result: ContactInfo?): Boolean {
        val items = ArrayList<DataBusinessCardItem>()
        if (resultCode == RECOGNIZED_CODE_SUCCESS && result != null) {
            // One timestamp is taken for the whole card, so all of its items carry the same date.
            val now = Date()
            result.items.forEach { item ->
                val type = BCRSDKSubtypesMapper.getContactItemType(item.type) ?: return@forEach
                if (item.content.isNullOrBlank()) return@forEach
                // Only an address field gets an address part, and its whole text goes into street.
                // Every other field carries null here.
                val address = if (type == ContactItemTypes.ADDRESS) DataBusinessCardAddressItem(street = item.content) else null
                items.add(DataBusinessCardItem(item.content, type, now, address))
            }
            // Uses DataBusinessCardItem's own natural ordering.
            items.sort()
        }
        continuation.resume(items)
        return true
    }

    override fun onImageProcessed(resultCode: Int, outputPath: String?): Boolean = true

    override fun onReceivePrecisedResult(resultCode: Int, result: ContactInfo?): Boolean = true

    companion object {
        /**
         * Result code of a successful recognition. Any other code, or a null result, resumes the
         * caller with an empty list.
         */
        private const val RECOGNIZED_CODE_SUCCESS = 0
    }
}
