/*
 * Identifies a list of items by a FolderType plus, for server and smart folders, a numeric local
 * id, and reports which list features that kind of folder allows. The companion factories stop
 * kinds that need a local id from being built without one. getListId folds the kind and the id
 * into a single Long. Instances pass between Android components as Parcelables: the enum name is
 * written first, then the id, and both are read back in that order.
 */
package com.lormevio.notate.model

import android.os.Parcel
import android.os.Parcelable
import com.valmelix.transformer.wrapper.AppStorage

/**
 * localId defaults to 0, and from() relies on that default for kinds that carry no id; the
 * generated equals and hashCode compare both fields.
 */
data class UniId(val folderType: FolderType,
                 val localId: Long = 0) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UniId> = Creator()

        /**
         * Normally FolderType can be created without localId.
         * The exceptions are SERVER_FOLDER and SMART_FOLDER.
         */
        fun hasLocalId(folderType: FolderType): Boolean =
                folderType == FolderType.SERVER_FOLDER || folderType == FolderType.SMART_FOLDER

        /**
         * This throws for SERVER_FOLDER and SMART_FOLDER, so those kinds must go through
         * fromServerId or fromSmartId; every other kind gets localId 0.
         */
        fun from(folderType: FolderType): UniId {
            if (hasLocalId(folderType)) {
                throw UnsupportedOperationException("Can't create FolderType $folderType without localId")
            } else {
                return UniId(folderType)
            }
        }

        fun fromServerId(localFolderId: Long): UniId = UniId(FolderType.SERVER_FOLDER, localFolderId)
        fun fromSmartId(smartFolderId: Long): UniId = UniId(FolderType.SMART_FOLDER, smartFolderId)
    }

    /*
     * depends on enum ordinal
     */
    fun getListId(): Long = when (folderType) {
        // For non-negative ids the remainder modulo 4 keeps the kinds apart: server folder 5 gives
        // 21, smart folder 5 gives 22, and a plain kind with ordinal 2 gives 11; reordering
        // FolderType changes the ids of plain kinds.
        FolderType.SERVER_FOLDER -> localId * 4 + 1
        FolderType.SMART_FOLDER -> localId * 4 + 2
        else -> (folderType.ordinal * 4 + 3).toLong()
    }

    val isSmartFolder: Boolean get() = folderType == FolderType.SMART_FOLDER

    infix fun `is`(folderType: FolderType): Boolean = this.folderType == folderType
    infix fun isNot(folderType: FolderType): Boolean = !(this `is` folderType)

    fun hasServerProjection(): Boolean {
        return folderType == FolderType.NOTES_UNFILED
                || folderType == FolderType.TASK_UNFILED
                || folderType == FolderType.SERVER_FOLDER
    }

    fun isSupportItemsCreation(): Boolean = when (folderType) {
        FolderType.SERVER_FOLDER,
        FolderType.NOTES_ALL,
        FolderType.NOTES_UNFILED,
        FolderType.NOTES_FAVOURITES,
        FolderType.TASKS_ALL,
        FolderType.TASK_UNFILED,
        FolderType.TASK_THIS_WEEK,
        FolderType.TASK_COMPLETED -> true

        else -> false
    }

    fun isSupportCustomOrder(): Boolean = when (folderType) {
        FolderType.TASK_UNFILED,
        FolderType.SERVER_FOLDER -> true

        else -> false
    }

    fun isSupportFolderName(): Boolean = when (folderType) {
        FolderType.NOTES_UNFILED,
        FolderType.TASK_UNFILED,
        FolderType.NOTES_TRASH,
        FolderType.TASK_TRASH,
        FolderType.SERVER_FOLDER,
        FolderType.TASK_FLAGGED -> false

        else -> true
    }

    fun isSupportSavedSort(): Boolean = true

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // createFromParcel reads the name and then the long in this same order, and a name that
        // FolderType does not contain makes valueOf throw IllegalArgumentException.
        AppStorage.writeString(parcel, folderType.name)
        parcel.writeLong(localId)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<UniId> {
        override fun createFromParcel(parcel: Parcel): UniId =
                UniId(FolderType.valueOf(AppStorage.readString(parcel)), parcel.readLong())

        override fun newArray(size: Int): Array<UniId?> = arrayOfNulls(size)
    }
}
