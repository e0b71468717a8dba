package com.lormevio.notate.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A sort criterion with its direction. Parcelled by ordinals.
 */
data class SortOrder(val criteria: SortCriteria, val direction: SortDirection) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SortOrder> = object : Parcelable.Creator<SortOrder> {
            override fun createFromParcel(parcel: Parcel): SortOrder =
                    SortOrder(SortCriteria.values()[parcel.readInt()], SortDirection.values()[parcel.readInt()])

            override fun newArray(size: Int): Array<SortOrder?> = arrayOfNulls(size)
        }

        /** The order items are stored in: by id, oldest first. */
        val natural = SortOrder(SortCriteria.SORT_CUSTOM, SortDirection.ASC)

        /** Last modified first. */
        val recent = SortOrder(SortCriteria.SORT_BY_MODIFIED_DATE, SortDirection.DESC)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(criteria.ordinal)
        parcel.writeInt(direction.ordinal)
    }

    override fun describeContents(): Int = 0
}
