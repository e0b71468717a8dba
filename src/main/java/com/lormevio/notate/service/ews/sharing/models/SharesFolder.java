/*
 * Models a folder share as received, holding the folder id, the sharer's hash, a pending flag, a
 * share type and a plain list of recipient hashes. The list holds hashes rather than recipient
 * records. fromJson fills the public fields from JSON, and the interface methods expose them. The
 * class is its own IEwsId, and getId builds an EWSId from the stored id string.
 */
package com.lormevio.notate.service.ews.sharing.models;

import com.fenrobex.ews.requests.impl.support.EWSId;
import com.lormevio.notate.service.ews.IEwsId;
import com.lormevio.notate.service.ews.sharing.EmailHash;
import com.lormevio.notate.service.sync.i.ISharesFolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharesFolder implements IEwsId, ISharesFolder<EWSId> {

    public String id;
    public EmailHash sharedBy;
    public String shareType;
    public boolean pending;
    public List<EmailHash> sharedWith;


    /**
     * Parses each element in order; any malformed element throws and discards the whole result.
     */
    public static List<SharesFolder> fromJson(JSONArray jsonSharedFolders) throws JSONException {
        List<SharesFolder> sharedFolders = new ArrayList<>();
        for (int i = 0; i < jsonSharedFolders.length(); i++) {
            JSONObject jsonObject = jsonSharedFolders.getJSONObject(i);
            sharedFolders.add(fromJson(jsonObject));
        }
        return sharedFolders;
    }

    /**
     * folder_id, shared_by_hash, pending, share_type and shared_with_hashes are all required. Each
     * entry of shared_with_hashes is read as a string and wrapped in an EmailHash, in array order.
     */
    public static SharesFolder fromJson(JSONObject jsonObject) throws JSONException {
        SharesFolder sharedFolder = new SharesFolder();
        sharedFolder.id = jsonObject.getString("folder_id");
        sharedFolder.sharedBy = new EmailHash(jsonObject.getString("shared_by_hash"));
        sharedFolder.pending = jsonObject.getBoolean("pending");
        sharedFolder.shareType = jsonObject.getString("share_type");
        sharedFolder.sharedWith = new ArrayList<>();
        JSONArray jsonSharedWith = jsonObject.getJSONArray("shared_with_hashes");
        for (int i = 0; i < jsonSharedWith.length(); i++) {
            String hash = jsonSharedWith.getString(i);
            sharedFolder.sharedWith.add(new EmailHash(hash));
        }
        return sharedFolder;
    }

    @Override
    public boolean isPending() {
        return pending;
    }

    @Override
    public EmailHash getSharedBy() {
        return sharedBy;
    }

    @Override
    public EWSId getId() {
        // Returns a new EWSId on every call, with null as the second argument.
        return new EWSId(id, null);
    }

    @Override
    public String getName() {
        // Always the same placeholder text; no name is parsed from JSON.
        return "<None>";
    }
}
