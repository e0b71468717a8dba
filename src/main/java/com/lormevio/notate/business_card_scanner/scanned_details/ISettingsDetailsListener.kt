package com.lormevio.notate.business_card_scanner.scanned_details

import com.lormevio.notate.model.business_cards.DataBusinessCardItem

/** Told the card's fields as the user edited them. */
interface ISettingsDetailsListener {
    fun onItemsChanged(items: ArrayList<DataBusinessCardItem>)
}
