/*
 * Represents one entry on a business card: a text value, its contact item type, an optional date
 * and, for addresses, a nested address item. Entries go through a Parcel as value, type and date,
 * then a presence flag followed by the address, and Creator reads them back in that order.
 * compareTo sorts entries first by the group of their type and then by type id, and puts entries
 * with no known group last.
 */
package com.lormevio.notate.model.business_cards

import android.os.Parcel
import android.os.Parcelable
import com.valmelix.FPIntent
import com.valmelix.transformer.wrapper.AppStorage
import com.lormevio.notate.model.business_cards.enums.ContactItemTypes
import com.lormevio.notate.model.business_cards.enums.Group
import java.util.Date

data class DataBusinessCardItem(
        var value: String? = null,
        var contactItemType: ContactItemTypes? = null,
        var date: Date? = null,
        var addressDataItem: DataBusinessCardAddressItem? = null
): Comparable<DataBusinessCardItem>, Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        AppStorage.writeString(parcel, value)
        FPIntent.writeParcelable(parcel, contactItemType, flags)
        parcel.writeSerializable(date)
        // The int flag lets the reader tell a missing address from a present one: 1 means address
        // fields follow and 0 means nothing follows, and createFromParcel checks it before reading
        // any address.
        if(addressDataItem != null){
            parcel.writeInt(1)
            AppStorage.writeToParcel(addressDataItem, parcel, 0)
        }else{
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<DataBusinessCardItem> {
        override fun createFromParcel(parcel: Parcel): DataBusinessCardItem {
            return DataBusinessCardItem(
                    AppStorage.readString(parcel),
                    FPIntent.readParcelable(parcel, DataBusinessCardItem::class.java.classLoader) as ContactItemTypes?,
                    parcel.readSerializable() as Date?,
                    if(parcel.readInt() != 0) DataBusinessCardAddressItem.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<DataBusinessCardItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataBusinessCardItem> = Creator()
    }

    // Groups are ordered Profile, Contact, PhysicalAddress, Other; within a group by type id
    override fun compareTo(other: DataBusinessCardItem): Int {
        // Within the same group, the item with the larger type id sorts after; equal ids, or two
        // items with no type, count as equal.
        if(this.contactItemType?.group == other.contactItemType?.group) {
            return compareValues(this.contactItemType?.id, other.contactItemType?.id)
        }else{
            // Each level returns -1 when this item is in the earlier group and 1 when only the
            // other item is; for example, a Contact item against an Other item gives -1, and an
            // item with no type against a Profile item gives 1.
            if(this.contactItemType?.group != Group.Profile){
                if(other.contactItemType?.group == Group.Profile){
                    return 1
                }
                if(this.contactItemType?.group != Group.Contact){
                    if(other.contactItemType?.group == Group.Contact){
                        return 1
                    }
                    if(this.contactItemType?.group != Group.PhysicalAddress){
                        if(other.contactItemType?.group == Group.PhysicalAddress){
                            return 1
                        }
                        if(this.contactItemType?.group != Group.Other){
                            if(other.contactItemType?.group == Group.Other){
                                return 1
                            }
                            // This is reached when the two groups differ but both lie outside the
                            // four listed ones, so neither item sorts ahead of the other.
                            return 0
                        }
                    }
                }
            }
        }
        return -1
    }
}
