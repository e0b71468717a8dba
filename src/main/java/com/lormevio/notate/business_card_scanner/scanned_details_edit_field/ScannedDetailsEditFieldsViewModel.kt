package com.lormevio.notate.business_card_scanner.scanned_details_edit_field

import androidx.lifecycle.ViewModel
import com.lormevio.notate.model.business_cards.DataBusinessCardItem

/** The card's fields while they are edited; the originals stay as they are until the edit is done. */
class ScannedDetailsEditFieldsViewModel : ViewModel() {

    var items: ArrayList<DataBusinessCardItem>? = null
        private set

    fun start(given: List<DataBusinessCardItem>) {
        if (items == null) items = ArrayList(given.map { it.copy() })
    }

    fun setValue(index: Int, value: String) {
        items!![index].value = value
    }
}
