package com.lormevio.notate.model.business_cards.enums

/** The sections of a scanned card's fields, in the order they are shown. */
enum class Group {
    Profile, Contact, PhysicalAddress, Other
}
