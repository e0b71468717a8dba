/*
 * Turns JSON describing a shared folder into objects: the folder id, the sharer's email hash, a
 * share type and one SharedRecord per recipient. The array form of fromJson hands each element to
 * the object form, and that form hands each recipient to SharedRecord.fromJson. The interface
 * methods then read sharedWith and split it by the declined flag. Each of those methods returns a
 * new ArrayList the caller may modify without touching sharedWith.
 */
package com.lormevio.notate.service.ews.sharing.models;

import com.fenrobex.ews.requests.impl.support.EWSId;
import com.lormevio.notate.model.Person;
import com.lormevio.notate.service.ews.EwsIdWrapper;
import com.lormevio.notate.service.ews.IEwsId;
import com.lormevio.notate.service.ews.sharing.EmailHash;
import com.lormevio.notate.service.sync.i.IRecipient;
import com.lormevio.notate.service.sync.i.ISharedFolder;
import com.lormevio.notate.service.sync.i.ISharedRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedFolder implements ISharedFolder<IEwsId> {

    public String id;
    public EmailHash sharedBy;
    public String shareType;
    public List<SharedRecord> sharedWith;

    /**
     * Builds one SharedFolder per array element, in array order; a JSONException from any element
     * aborts the whole list, so no partial result is returned.
     */
    public static List<SharedFolder> fromJson(JSONArray jsonSharedFolders) throws JSONException {
        List<SharedFolder> sharedFolders = new ArrayList<>();
        for (int i = 0; i < jsonSharedFolders.length(); i++) {
            JSONObject jsonObject = jsonSharedFolders.getJSONObject(i);
            sharedFolders.add(fromJson(jsonObject));
        }
        return sharedFolders;
    }

    /**
     * The keys folder_id, shared_by_hash, share_type and shared_with are all required, because
     * getString and getJSONArray throw when a key is absent. After parsing, sharedWith is never
     * null, and it is empty when the JSON array is empty.
     */
    public static SharedFolder fromJson(JSONObject jsonObject) throws JSONException {
        SharedFolder sharedFolder = new SharedFolder();
        sharedFolder.id = jsonObject.getString("folder_id");
        sharedFolder.sharedBy = new EmailHash(jsonObject.getString("shared_by_hash"));
        sharedFolder.shareType = jsonObject.getString("share_type");

        sharedFolder.sharedWith = new ArrayList<>();
        JSONArray jsonSharedWith = jsonObject.getJSONArray("shared_with");
        for (int i = 0; i < jsonSharedWith.length(); i++) {
            JSONObject jsonRecord = jsonSharedWith.getJSONObject(i);
            sharedFolder.sharedWith.add(SharedRecord.fromJson(jsonRecord));
        }

        return sharedFolder;
    }

    @Override
    public boolean hasAnyActiveRecipient() {
        if (sharedWith == null)
            return false;
        for (SharedRecord sharedRecord : sharedWith) {
            if (!sharedRecord.declined) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<IRecipient> getActiveRecipients() {
        List<IRecipient> recipients = new ArrayList<>();
        for (SharedRecord sharedRecord : sharedWith) {
            if (!sharedRecord.declined) {
                recipients.add(new Person("<unknown>", sharedRecord.emailHash));
            }
        }
        return new ArrayList<>(recipients);
    }

    @Override
    public List<ISharedRecord> getDeclinedShareRecord() {
        List<ISharedRecord> sharedRecords = new ArrayList<>();
        for (SharedRecord sharedRecord : sharedWith) {
            if (sharedRecord.declined) {
                sharedRecords.add(sharedRecord);
            }
        }
        return new ArrayList<>(sharedRecords);
    }

    @Override
    public List<ISharedRecord> getActiveShareRecord() {
        List<ISharedRecord> sharedRecords = new ArrayList<>();
        for (SharedRecord sharedRecord : sharedWith) {
            if (!sharedRecord.declined) {
                sharedRecords.add(sharedRecord);
            }
        }
        return new ArrayList<>(sharedRecords);
    }

    @Override
    public IEwsId getId() {
        return new EwsIdWrapper(new EWSId(id, ""));
    }
}
