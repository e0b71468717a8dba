package com.lormevio.notate.activity;

import com.lormevio.notate.model.UniId;

/** A folder list page of the folders screen (notebooks or projects). */
public interface IFoldersFragment {

    void setEditState(boolean editState);

    UniId getCurrentFolderId();

    /** Whether the page has handled Back itself. */
    boolean onBackProcessed();

    /** Marks the current folder in the list again; returns its position. */
    int updateChecked();

    void setActionFolderSelected(UniId folderId);

    void setActivityCallBack(CommonFileManagerActivity.IActivityCallBack callBack);

    void setEnable(boolean enable);
}
