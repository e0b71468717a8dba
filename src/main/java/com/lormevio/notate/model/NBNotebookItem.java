/*
 * A deprecated abstract base for items stored in a notebook. It holds a name, creation and
 * modification dates, custom JSON, external and cloud sync identifiers, a trash flag, a
 * just-created flag and two SyncStatus values. Subclasses such as NBFolder answer
 * needUpdateAfterCreate and supportAttachments for their kind of item. Only the name, both dates,
 * the external id and change key, the just-created flag and both sync statuses go through the
 * parcel. customJson, internalId, the cloud sync id and key and the trash flag are not written, so
 * an item rebuilt from a parcel has them at their defaults.
 */
package com.lormevio.notate.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valmelix.transformer.wrapper.AppStorage;
import com.lormevio.notate.model.feature.Syncable;

import java.util.Date;

import org.json.JSONObject;

@Deprecated
public abstract class NBNotebookItem extends NBEntity implements Parcelable, Syncable {

    private String name;

    private Date createdDate;

    private Date lastModifiedDate;

    private JSONObject customJson;

    /**
     * Exchange data
     */
    protected String externalId;

    /**
     * Its public setter is setExchangeChangeKey.
     */
    protected String externalChangeKey;

    // syncableitem
    private String cloudSyncChangeKey;

    private String internalId;

    /**
     * Stored unboxed; it is 0 until setCloudSyncId is called.
     */
    private int cloudSyncId;

    private boolean inTrash;

    private boolean isJustCreated;

    private SyncStatus syncStatus;

    /**
     * A second sync status, set, read and parceled independently of syncStatus.
     */
    private SyncStatus syncStatusBeforeLock;


    /**
     * Leaves the id to NBEntity's no-argument constructor.
     */
    public NBNotebookItem() {
    }

    public NBNotebookItem(long id) {
        super(id);
    }

    public abstract boolean needUpdateAfterCreate();

    public abstract boolean supportAttachments();

    /**
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     *
     * @return the createdDate
     */
    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     *
     * @param createdDate the createdDate to set
     */
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    /**
     *
     * @param date the createdDate to set
     */
    public void setCreatedDate(String date) {
        // The string is parsed by the inherited formatDate, while the Date overload stores its
        // value as given.
        this.createdDate = formatDate(date);
    }


    /**
     *
     * @return get the lastModifiedDate
     */
    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public void setLastModifiedDate(String date) {
        this.lastModifiedDate = formatDate(date);
    }

    /**
     * Set Trash bit
     *
     * @param inTrash
     */
    public void setInTrash(boolean inTrash) {
        this.inTrash = inTrash;
    }

    /**
     * Get Trash bit
     *
     * @return inTrash
     */
    public boolean inTrash() {
        return inTrash;
    }

    public String getInternalId() {
        return internalId;
    }

    public void setInternalId(String id) {
        this.internalId = id;
    }

    /**
     *
     * @return the customJson
     */
    public JSONObject getCustomJson() {
        return customJson;
    }

    public void setCustomJson(JSONObject customJson) {
        this.customJson = customJson;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExchangeId(String id) {
        this.externalId = id;
    }

    public String getExternalChangeKey() {
        return externalChangeKey;
    }

    public void setExchangeChangeKey(String key) {
        this.externalChangeKey = key;
    }

    public int getCloudSyncId() {
        return cloudSyncId;
    }

    public void setCloudSyncId(Integer id) {
        // Unboxing a null Integer throws NullPointerException, so callers must pass a value.
        this.cloudSyncId = id.intValue();
    }

    public String getCloudSyncChangeKey() {
        return cloudSyncChangeKey;
    }

    public void setCloudSyncChangeKey(String key) {
        this.cloudSyncChangeKey = key;
    }

    public boolean isJustCreated() {
        return isJustCreated;
    }

    public void setJustCreated(boolean justCreated) {
        isJustCreated = justCreated;
    }

    @Override
    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    /**
     * Subclasses may override this; NBFolder does so to reset its user-update flag first.
     */
    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    @Override
    public SyncStatus getSyncStatusBeforeLock() {
        return this.syncStatusBeforeLock;
    }

    public void setSyncStatusBeforeLock(SyncStatus syncStatus) {
        this.syncStatusBeforeLock = syncStatus;
    }

    @Override
    public String toString() {
        return "{ name:" + this.name + ", f1_id: " + this.getId() + ", SS: " + this.getSyncStatus() + ", SSBL: " + this.getSyncStatusBeforeLock() + " }";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields come first. The protected Parcel constructor reads in exactly this order,
        // so any change must be made in both places.
        super.writeToParcel(dest, flags);
        AppStorage.writeString(dest, this.name);
        // Null dates become -1 and are restored as null when read.
        dest.writeLong(this.createdDate != null ? this.createdDate.getTime() : -1);
        dest.writeLong(this.lastModifiedDate != null ? this.lastModifiedDate.getTime() : -1);
        AppStorage.writeString(dest, this.externalId);
        AppStorage.writeString(dest, this.externalChangeKey);
        dest.writeByte(this.isJustCreated ? (byte) 1 : (byte) 0);
        // Sync statuses are written as ordinals, with -1 standing for null.
        dest.writeInt(this.syncStatus == null ? -1 : this.syncStatus.ordinal());
        dest.writeInt(this.syncStatusBeforeLock != null ? this.syncStatusBeforeLock.ordinal() : -1);
    }


    /**
     * Protected so that subclass parcel constructors can chain to it before reading their own
     * fields.
     */
    protected NBNotebookItem(Parcel source) {
        super(source);
        this.name = AppStorage.readString(source);
        long tmpMCreatedDate = source.readLong();
        this.createdDate = tmpMCreatedDate == -1 ? null : new Date(tmpMCreatedDate);
        long tmpMLastModifiedDate = source.readLong();
        this.lastModifiedDate = tmpMLastModifiedDate == -1 ? null : new Date(tmpMLastModifiedDate);
        this.externalId = AppStorage.readString(source);
        this.externalChangeKey = AppStorage.readString(source);
        this.isJustCreated = source.readByte() != 0;
        int tmpSyncStatus = source.readInt();
        this.syncStatus = tmpSyncStatus == -1 ? null : SyncStatus.values()[tmpSyncStatus];
        int tmpSyncStatusBeforeLock = source.readInt();
        // Any value other than -1 must be a valid SyncStatus ordinal, or indexing values() throws.
        this.syncStatusBeforeLock = tmpSyncStatusBeforeLock == -1 ? null : SyncStatus.values()[tmpSyncStatusBeforeLock];
    }

}
