/*
 * A deprecated entity for a notebook, holding its name, dates, type, external account details and
 * server version. It also keeps one ExchangeSyncStatus for notes and one for tasks. The
 * folder-class-keyed getSyncStatus and setSyncStatus route StickyNote to the notes status and Task
 * to the tasks status. The UI state getters pass those values through UiSyncStatus.convert. Dates
 * given as strings are converted with the inherited formatDate. For parceling, null dates are
 * written as -1 and null enums as ordinal -1, and the private constructor reads them back in the
 * same order.
 */
package com.lormevio.notate.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valmelix.transformer.wrapper.AppStorage;

import java.util.Date;

@Deprecated
public class NBNotebook extends NBEntity implements Parcelable {

    private String mExternalPassword;
    private String mExternalUrl;
    private String mExternalUser;
    private String mExternalEmail;

    private String exchangeServerVersion;
    private Date mCreatedDate;
    private Date mLastModificationDate;
    private String mName;
    private ExchangeSyncStatus mTasksSyncStatus;
    private ExchangeSyncStatus mNotesSyncStatus;
    private NotebookType mType;


    /**
     * Only the id is set; the name and all other fields stay null.
     */
    public NBNotebook(int id) {
        super(id);
    }

    public NBNotebook(long id, String name) {
        super(id);
        mName = name;
    }

    public String getExternalPassword() {
        return mExternalPassword;
    }


    public String getExternalUrl() {
        return mExternalUrl;
    }

    public String getExternalUser() {
        return mExternalUser;
    }


    public String getExternalEmail() {
        return mExternalEmail;
    }

    public Date getCreatedDate() {
        return mCreatedDate;
    }

    public Date getLastModificationDate() {
        return mLastModificationDate;
    }

    public String getName() {
        return mName;
    }

    public ExchangeSyncStatus getSyncStatus(FolderClass folderClass) {
        // A null folderClass throws NullPointerException at this switch.
        switch (folderClass) {

            case StickyNote:
                return mNotesSyncStatus;

            case Task:
                return mTasksSyncStatus;
        }

        // Reached for any folder class other than StickyNote and Task.
        throw new UnsupportedOperationException();
    }

    public ExchangeSyncStatus getNotesSyncStatus() {
        return mNotesSyncStatus;
    }

    public ExchangeSyncStatus getTasksSyncStatus() {
        return mTasksSyncStatus;
    }


    public NotebookType getType() {
        return mType;
    }


    public String getExchangeServerVersion() {
        return exchangeServerVersion;
    }


    public void setExternalPassword(String externalPassword) {
        mExternalPassword = externalPassword;
    }

    public void setExternalUrl(String exchangeUrl) {
        mExternalUrl = exchangeUrl;
    }

    public void setExternalUser(String exchangeUser) {
        mExternalUser = exchangeUser;
    }


    public void setExternalEmail(String exchangeEmail) {
        mExternalEmail = exchangeEmail;
    }

    public void setCreatedDate(Date mCreatedDate) {
        this.mCreatedDate = mCreatedDate;
    }

    /**
     * The string is parsed by the inherited formatDate; the Date overload above stores its value
     * as given.
     */
    public void setCreatedDate(String createdDate) {
        this.mCreatedDate = formatDate(createdDate);
    }

    public void setLastModificationDate(Date mLastModificationDate) {
        this.mLastModificationDate = mLastModificationDate;
    }

    public void setLastModificationDate(String date) {
        this.mLastModificationDate = formatDate(date);
    }

    public void setName(String name) {
        mName = name;
    }

    public void setSyncStatus(ExchangeSyncStatus syncStatus, FolderClass folderClass) {
        // Unlike the getter, this ignores any folder class other than StickyNote or Task without
        // an error, so neither status changes.
        switch (folderClass) {

            case StickyNote:
                mNotesSyncStatus = syncStatus;
                break;

            case Task:
                mTasksSyncStatus = syncStatus;
                break;
        }
    }

    public void setType(NotebookType type) {
        mType = type;
    }

    public void setType(int i) {
        // The int is an ordinal; a value outside the NotebookType range throws
        // ArrayIndexOutOfBoundsException.
        mType = NotebookType.values()[i];
    }

    public void setServerVersion(String serverVersion) {
        this.exchangeServerVersion = serverVersion;
    }

    /**
     * Reads the notes status, which setSyncStatus stores under StickyNote.
     */
    public UiSyncStatus.State getNotesSyncState() {
        return UiSyncStatus.convert(mNotesSyncStatus);
    }

    /**
     * Reads the tasks status, which setSyncStatus stores under Task.
     */
    public UiSyncStatus.State getTasksSyncState() {
        return UiSyncStatus.convert(mTasksSyncStatus);
    }

    public String toString() {
        return "notebook=>{ name=>" + this.getName() + ";}";
    }

    public String getCloudSyncLogin() {
        return "sync.user@mail.example";
    }

    public String getCloudSyncPassword() {
        return "<cloud-sync-password>";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must mirror the private Parcel constructor exactly, starting with
        // the NBEntity fields.
        super.writeToParcel(dest, flags);
        AppStorage.writeString(dest, this.mExternalPassword);
        AppStorage.writeString(dest, this.mExternalUrl);
        AppStorage.writeString(dest, this.mExternalUser);
        AppStorage.writeString(dest, this.mExternalEmail);
        AppStorage.writeString(dest, this.exchangeServerVersion);
        // A null date is encoded as -1 milliseconds and decoded back to null.
        dest.writeLong(this.mCreatedDate != null ? this.mCreatedDate.getTime() : -1);
        dest.writeLong(this.mLastModificationDate != null ? this.mLastModificationDate.getTime() : -1);
        AppStorage.writeString(dest, this.mName);
        // Enum values are written as ordinals, with -1 for null, so the writer and reader need the
        // same order of constants.
        dest.writeInt(this.mType == null ? -1 : this.mType.ordinal());
        dest.writeInt(this.mNotesSyncStatus != null ? this.mNotesSyncStatus.ordinal() : -1);
        dest.writeInt(this.mTasksSyncStatus != null ? this.mTasksSyncStatus.ordinal() : -1);
    }

    private NBNotebook(Parcel source) {
        super(source);
        this.mExternalPassword = AppStorage.readString(source);
        this.mExternalUrl = AppStorage.readString(source);
        this.mExternalUser = AppStorage.readString(source);
        this.mExternalEmail = AppStorage.readString(source);
        this.exchangeServerVersion = AppStorage.readString(source);
        long tmpMCreatedDate = source.readLong();
        this.mCreatedDate = tmpMCreatedDate == -1 ? null : new Date(tmpMCreatedDate);
        long tmpMLastModificationDate = source.readLong();
        this.mLastModificationDate = tmpMLastModificationDate == -1 ? null : new Date(tmpMLastModificationDate);
        this.mName = AppStorage.readString(source);
        int tmpMType = source.readInt();
        // -1 restores null; any other value indexes values(), so an ordinal outside the range
        // would throw.
        this.mType = tmpMType == -1 ? null : NotebookType.values()[tmpMType];
        int tmpMNotesSyncStatus = source.readInt();
        this.mNotesSyncStatus = tmpMNotesSyncStatus == -1 ? null : ExchangeSyncStatus.values()[tmpMNotesSyncStatus];
        int tmpMTasksSyncStatus = source.readInt();
        this.mTasksSyncStatus = tmpMTasksSyncStatus == -1 ? null : ExchangeSyncStatus.values()[tmpMTasksSyncStatus];
    }

    /**
     * Android calls this to rebuild notebooks from a parcel through the private constructor.
     */
    public static Creator<NBNotebook> CREATOR = new Creator<NBNotebook>() {

        @Override
        public NBNotebook createFromParcel(Parcel source) {
            return new NBNotebook(source);
        }

        @Override
        public NBNotebook[] newArray(int size) {
            return new NBNotebook[size];
        }
    };

}
