/*
 * Represents one recipient entry of a shared folder: an email hash plus pending and declined
 * flags. It is built either from JSON or from an Android Parcel through CREATOR. The flags are
 * boxed Booleans that may be null, and isPending and isDeclined read null as false.
 */
package com.lormevio.notate.service.ews.sharing.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.valmelix.transformer.wrapper.AppStorage;
import com.lormevio.notate.service.ews.sharing.EmailHash;
import com.lormevio.notate.service.sync.i.ISharedRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SharedRecord implements ISharedRecord {

    public EmailHash emailHash;
    public Boolean pending;
    public Boolean declined;

    /**
     * Used by fromJson; every field starts as null until it is assigned.
     */
    public SharedRecord() {
    }

    public SharedRecord(EmailHash emailHash) {
        this.emailHash = emailHash;
    }

    public static List<SharedRecord> fromJson(JSONArray jsonSharedWith) throws JSONException {
        List<SharedRecord> sharedRecords = new ArrayList<>();
        for (int i = 0; i < jsonSharedWith.length(); i++) {
            JSONObject jsonObject = jsonSharedWith.getJSONObject(i);
            sharedRecords.add(fromJson(jsonObject));
        }
        return sharedRecords;
    }

    /**
     * email_hash and pending are required and throw JSONException when absent. declined is
     * optional and becomes false when missing, so a parsed record never holds a null declined.
     */
    public static SharedRecord fromJson(JSONObject jsonObject) throws JSONException {
        SharedRecord sharedRecord = new SharedRecord();
        sharedRecord.emailHash = new EmailHash(jsonObject.getString("email_hash"));
        sharedRecord.pending = jsonObject.getBoolean("pending");
        sharedRecord.declined = jsonObject.optBoolean("declined", false);
        return sharedRecord;
    }

    @Override
    public EmailHash getEmailHash() {
        return emailHash;
    }

    @Override
    public boolean isDeclined() {
        // Null-safe unboxing: a record whose declined was never set counts as not declined.
        return declined != null && declined;
    }

    @Override
    public boolean isPending() {
        return pending != null && pending;
    }

    /**
     * Restores records through the private Parcel constructor and sizes arrays for typed parcel
     * reads.
     */
    public static final Parcelable.Creator<SharedRecord> CREATOR = new Parcelable.Creator<SharedRecord>() {

        @Override
        public SharedRecord createFromParcel(Parcel source) {
            return new SharedRecord(source);
        }

        @Override
        public SharedRecord[] newArray(int size) {
            return new SharedRecord[size];
        }
    };

    /**
     * Reads the hash string first and then one byte, where any non-zero byte means pending. The
     * read order has to match the order the values were written into the parcel. declined stays
     * null here, so isDeclined reports false for restored records.
     */
    private SharedRecord(Parcel in) {
        emailHash = new EmailHash(AppStorage.readString(in));
        pending = in.readByte() != 0;
    }

}
