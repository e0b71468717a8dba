/*
 * Holds the optional parts of a postal address on a business card and moves them through an
 * Android Parcel. writeToParcel writes the five strings in a fixed order, and Creator rebuilds the
 * item by reading them back by position, so the two lists must stay in the same order; any field
 * may be null.
 */
package com.lormevio.notate.model.business_cards

import android.os.Parcel
import android.os.Parcelable
import com.valmelix.transformer.wrapper.AppStorage

data class DataBusinessCardAddressItem(
        var street: String? = null,
        var city: String? = null,
        var state: String? = null,
        var countryOrRegion: String? = null,
        var postalCode: String? = null
):Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Fields are written by position with no tags, so adding, removing or reordering one here
        // needs the same change in createFromParcel.
        AppStorage.writeString(parcel, street)
        AppStorage.writeString(parcel, city)
        AppStorage.writeString(parcel, state)
        AppStorage.writeString(parcel, countryOrRegion)
        AppStorage.writeString(parcel, postalCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<DataBusinessCardAddressItem> {
        override fun createFromParcel(parcel: Parcel) = DataBusinessCardAddressItem(
                AppStorage.readString(parcel),
                AppStorage.readString(parcel),
                AppStorage.readString(parcel),
                AppStorage.readString(parcel),
                AppStorage.readString(parcel)
        )

        override fun newArray(size: Int) = arrayOfNulls<DataBusinessCardAddressItem>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataBusinessCardAddressItem> = Creator()
    }
}
