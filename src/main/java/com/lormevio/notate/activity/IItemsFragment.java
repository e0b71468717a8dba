package com.lormevio.notate.activity;

import android.view.MenuItem;

import com.lormevio.notate.model.UniId;

/** A list of the notes or tasks of one folder. */
public interface IItemsFragment {

    void createItem(UniId folderId);

    String getSearchText();

    void showFolderItems(UniId folderId);

    void initSelectionListener(MenuItem selectItemMenu);

    void startSelectionMode();

    void clearSearch();
}
