/*
 * A deprecated notebook item that represents a folder. To the fields of NBNotebookItem it adds a
 * parent folder id, an owning notebook id, two external sync status strings, a share state and a
 * folder class. Folders report that they need no update after creation and take no attachments.
 * writeToParcel and the private parcel constructor must handle fields in the same order, both
 * starting with the superclass fields, and CREATOR is how Android rebuilds a folder from a parcel.
 * setSyncStatus clears the user-update flag before delegating when the status is synced or a sync
 * failure.
 */
package com.lormevio.notate.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valmelix.transformer.wrapper.AppStorage;

@Deprecated
public class NBFolder extends NBNotebookItem implements Parcelable {

    private long parentFolderId;
    private long notebookId;
    private String exchangeSyncStatus;
    private String extItemsSyncStatus;
    private boolean isUserCallUpdate;
    private FolderClass folderClass;
    /**
     * Holds the ordinal of a SharedStatus constant. It is 0 until set, so by default
     * getSharedStatus returns the constant with ordinal 0.
     */
    private int shared;
    private boolean shareAccepted;

    /**
     * Only the id is set; every other field keeps its Java default.
     */
    public NBFolder(long id) { super(id); }

    /**
     * Chains to the no-argument superclass constructor, so the id keeps whatever NBEntity's
     * no-argument constructor assigns.
     */
    public NBFolder(FolderClass folderClass) {
        this.folderClass = folderClass;
    }

    @Override
    public boolean needUpdateAfterCreate() {
        return false;
    }

    @Override
    public boolean supportAttachments() {
        return false;
    }

    public long getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(long parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public long getNotebookId() {
        return notebookId;
    }

    public void setNotebookId(long notebookId) {
        this.notebookId = notebookId;
    }

    public SharedStatus getSharedStatus() {
        // A stored ordinal outside the SharedStatus range throws ArrayIndexOutOfBoundsException
        // here and in the two checks below.
        return SharedStatus.values()[shared];
    }

    public boolean isSharesWithMe() {
        return SharedStatus.values()[ shared ] == SharedStatus.WITH_ME;
    }

    public boolean isSharesByMe() {
        return SharedStatus.values()[ shared ] == SharedStatus.BY_ME;
    }

    public void setSharedStatus(SharedStatus sharedStatus) {
        // Storing the ordinal ties stored values to the current order of the SharedStatus
        // constants.
        shared = sharedStatus.ordinal();
    }

    public boolean isShareAccepted() {
        return shareAccepted;
    }

    public void setShareAccepted(boolean shareAccepted) {
        this.shareAccepted = shareAccepted;
    }

    public FolderClass getFolderClass() {
        return folderClass;
    }

    public void setFolderClass(FolderClass folderClass) {
        this.folderClass = folderClass;
    }

    public String getExtHierarchySyncStatus() {
        return exchangeSyncStatus;
    }

    public void setExchangeHierarchySyncStatus(String exchangeSyncStatus) {
        this.exchangeSyncStatus = exchangeSyncStatus;
    }

    public String getExtItemsSyncStatus() {
        return extItemsSyncStatus;
    }

    public void setExchangeItemsSyncStatus(String extItemsSyncStatus) {
        this.extItemsSyncStatus = extItemsSyncStatus;
    }

    public String toString() {
        return "{ name: " + this.getName() + ", FolderId: " + this.getId() + ", ParentFolderId: " + this.parentFolderId + ", SS: " + this.getSyncStatus() + ", SSBL: " + this.getSyncStatusBeforeLock() + "}" ;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first, matching super(source) in the parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.parentFolderId);
        dest.writeLong(this.notebookId);
        AppStorage.writeString(dest, this.exchangeSyncStatus);
        AppStorage.writeString(dest, this.extItemsSyncStatus);
        dest.writeByte(this.isUserCallUpdate ? (byte) 1 : (byte) 0);
        dest.writeInt(this.shared);
        dest.writeInt(this.shareAccepted ? 1 : 0);
        // FolderClass is written with Java serialization and read back with a cast.
        dest.writeSerializable(this.folderClass);
    }

    /**
     * Android calls this to rebuild folders from a parcel through the private constructor.
     */
    public static Creator<NBFolder> CREATOR = new Creator<NBFolder>() {
        @Override
        public NBFolder createFromParcel(Parcel source) {
            return new NBFolder(source);
        }

        @Override
        public NBFolder[] newArray(int size) {
            return new NBFolder[size];
        }
    };

    private NBFolder(Parcel source) {
        super(source);
        this.parentFolderId = source.readLong();
        this.notebookId = source.readLong();
        this.exchangeSyncStatus = AppStorage.readString(source);
        this.extItemsSyncStatus = AppStorage.readString(source);
        this.isUserCallUpdate = source.readByte() != 0;
        this.shared = source.readInt();
        this.shareAccepted = source.readByte() != 0;
        this.folderClass = (FolderClass) source.readSerializable();
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        // A null status throws NullPointerException at this switch before anything changes.
        switch (syncStatus) {
            // For these three statuses the user-update flag is reset before the superclass records
            // the status. Any other status leaves the flag unchanged.
            case SYNCED:
            case SYNC_FROM_EXCHANGE_FAIL:
            case SYNC_TO_EXCHANGE_FAIL:
                this.isUserCallUpdate = false;
                break;
            default:
                break;
        }
        super.setSyncStatus(syncStatus);
    }

    public void setUserCallUpdate(boolean isUserCallUpdate) {
        this.isUserCallUpdate = isUserCallUpdate;
    }

    public boolean isUserCallUpdate() {
        return this.isUserCallUpdate;
    }

}
