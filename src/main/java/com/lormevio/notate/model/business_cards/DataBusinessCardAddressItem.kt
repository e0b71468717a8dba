package com.lormevio.notate.model.business_cards

import android.os.Parcel
import android.os.Parcelable
import com.valmelix.transformer.wrapper.ar

data class DataBusinessCardAddressItem(
        var street: String? = null,
        var city: String? = null,
        var state: String? = null,
        var countryOrRegion: String? = null,
        var postalCode: String? = null
):Parcelable{
    /**
     * Fields go out in constructor order, which is the order Creator reads them back. Adding or
     * reordering a field means changing both sides together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        ar.a(parcel, street)
        ar.a(parcel, city)
        ar.a(parcel, state)
        ar.a(parcel, countryOrRegion)
        ar.a(parcel, postalCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<DataBusinessCardAddressItem> {
        override fun createFromParcel(parcel: Parcel) = DataBusinessCardAddressItem(
                ar.a(parcel),
                ar.a(parcel),
                ar.a(parcel),
                ar.a(parcel),
                ar.a(parcel)
        )

        override fun newArray(size: Int) = arrayOfNulls<DataBusinessCardAddressItem>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataBusinessCardAddressItem> = Creator()
    }
}
