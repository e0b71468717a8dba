package com.lormevio.notate.activity.notes;

import android.content.Context;

import com.lormevio.notate.model.UniId;

/** A screen that moves the items chosen in its list into another folder. */
public interface IItemsController {

    void onMoveItems(UniId moveToFolderId, long[] itemsIds, boolean fromNBView);

    void createFolderAndMoveItem(Context context, String typedName, long[] selectedItemIDs, boolean fromNBView);
}
