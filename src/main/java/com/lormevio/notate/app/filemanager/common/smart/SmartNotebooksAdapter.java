/*
 * Shows the smart folders of one class as rows in an editable section. getItems picks the rows
 * from the stored smart folders, and a FilterHelper draws each one, handing edit and delete taps
 * to its listener. Each row's id comes from its smart folder id, so ids stay fixed when rows are
 * added or removed.
 */
package com.lormevio.notate.app.filemanager.common.smart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.notate.app.filemanager.common.EditableSectionAdapter;
import com.lormevio.notate.app.filemanager.filter.Filter;
import com.lormevio.notate.app.filemanager.filter.FilterHelper;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.NBSmartFolder;
import com.lormevio.notate.model.UniId;

import java.util.ArrayList;
import java.util.List;

/** The smart notebooks (or smart projects): saved searches, each a row to open, edit or delete. */
public class SmartNotebooksAdapter extends EditableSectionAdapter.Section<Filter> {

    private final FilterHelper mHelper;

    public SmartNotebooksAdapter(Context context, FilterHelper helper, List<Filter> items) {
        super(context, items);
        mHelper = helper;
    }

    /** A row for each smart folder of {@code folderClass}. */
    public static List<Filter> getItems(List<NBSmartFolder> smartFolders, FolderClass folderClass) {
        // Smart folders of any other class are skipped, so an empty or non-matching input gives an
        // empty list, in the input's order.
        List<Filter> items = new ArrayList<>();
        for (NBSmartFolder smartFolder : smartFolders) {
            if (smartFolder.getFolderClass() == folderClass) {
                // The id is wrapped as a smart id, which keeps it apart from fixed filters and
                // server folders that use the same UniId type.
                items.add(new Filter(UniId.Companion.fromSmartId(smartFolder.getId()), smartFolder.getName()));
            }
        }
        return items;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the folder, not from the position, so it stays the same when the list
        // changes.
        return getItem(position).folderId.getListId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Passing false for syncing means a smart folder row never shows the sync sign.
        return mHelper.getView(convertView, parent, getItem(position), position, isEditState(), false);
    }
}
