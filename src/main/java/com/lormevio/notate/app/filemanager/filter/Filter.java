package com.lormevio.notate.app.filemanager.filter;

import android.content.Context;

import com.lormevio.notate.model.UniId;

/** A row of a filter list: the folder it opens and its name (given, or a string resource). */
public class Filter {

    public final UniId folderId;
    private final String mName;
    private final int mNameId;

    public Filter(UniId folderId, int nameId) {
        this.folderId = folderId;
        mName = null;
        mNameId = nameId;
    }

    public Filter(UniId folderId, String name) {
        this.folderId = folderId;
        mName = name;
        mNameId = 0;
    }

    public String getName(Context context) {
        return mName != null ? mName : context.getString(mNameId);
    }
}
