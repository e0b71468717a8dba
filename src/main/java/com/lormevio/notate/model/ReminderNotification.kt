/*
 * Parcelable reminder that carries a task id, task name and folder id.
 */
package com.lormevio.notate.model

import android.os.Parcel
import android.os.Parcelable
import com.valmelix.transformer.wrapper.AppStorage

internal data class ReminderNotification(val taskId: Long, val taskName: String, val folderId: UniId) : Parcelable {
	override fun describeContents(): Int = 0

	/**
	 * Fields are written in the order taskId, taskName, folderId, and createFromParcel reads them
	 * in that order. Changing the order on one side alone corrupts the data.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeLong(taskId)
		AppStorage.writeString(parcel, taskName)
		AppStorage.writeToParcel(folderId, parcel, 0)
	}

	class Creator : Parcelable.Creator<ReminderNotification> {
		override fun createFromParcel(`in`: Parcel): ReminderNotification =
			ReminderNotification(
				`in`.readLong(),
				AppStorage.readString(`in`),
				UniId.CREATOR.createFromParcel(`in`)
			)

		override fun newArray(size: Int): Array<ReminderNotification?> = arrayOfNulls(size)
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<ReminderNotification> = Creator()
	}
}
