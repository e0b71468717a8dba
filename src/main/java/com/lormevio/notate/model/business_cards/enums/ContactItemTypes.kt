/*
 * Lists each business-card field with a numeric id and its Group, and lets a field travel in a
 * Parcel as its constant name.
 */
package com.lormevio.notate.model.business_cards.enums

import android.os.Parcel
import android.os.Parcelable

/** A field of a scanned business card; fields sort by group, then by id. */
enum class ContactItemTypes(val id: Int, val group: Group) : Parcelable {
    NAME(1, Group.Profile),
    FIRST_NAME(2, Group.Profile),
    LAST_NAME(3, Group.Profile),
    OTHER_NAME(4, Group.Profile),
    JOB_TITLE(5, Group.Profile),
    COMPANY(6, Group.Profile),
    DEPARTMENT(7, Group.Profile),
    WORK_PHONE(8, Group.Contact),
    HOME_PHONE(9, Group.Contact),
    MOBILE_PHONE(10, Group.Contact),
    FAX(11, Group.Contact),
    EMAIL(12, Group.Contact),
    WEB(13, Group.Contact),
    IM(14, Group.Contact),
    SNS(15, Group.Contact),
    ADDRESS(16, Group.PhysicalAddress),
    POSTCODE(17, Group.PhysicalAddress),
    NOTE(18, Group.Other),
    COMPANY_REGISTER_CODE(19, Group.Other);

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Written by name, not ordinal, so inserting or reordering constants does not change what
        // a parcelled field reads back as; only renaming does.
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContactItemTypes> = object : Parcelable.Creator<ContactItemTypes> {
            // A null string fails the !! check, and a name with no matching constant makes valueOf
            // throw IllegalArgumentException.
            override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<ContactItemTypes>(size)
        }
    }
}
