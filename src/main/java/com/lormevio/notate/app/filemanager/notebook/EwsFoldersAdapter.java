/*
 * Shows the Exchange account's folders as rows in an editable section and hands drawing to a
 * NewEWSFolderHelper. The helper must be set through setNotebookHelper before the list draws rows,
 * since getView calls it directly.
 */
package com.lormevio.notate.app.filemanager.notebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.notate.app.filemanager.common.EditableSectionAdapter;
import com.lormevio.notate.model.NBFolder;
import com.lormevio.notate.model.UniId;

import java.util.ArrayList;

/** The notebooks (or projects) of the Exchange account. */
public class EwsFoldersAdapter extends EditableSectionAdapter.Section<NBFolder> {

    private NewEWSFolderHelper mNotebookHelper;

    public EwsFoldersAdapter(Context context, ArrayList<NBFolder> folders) {
        super(context, folders);
    }

    public void setNotebookHelper(NewEWSFolderHelper notebookHelper) {
        mNotebookHelper = notebookHelper;
    }

    @Override
    public long getItemId(int position) {
        // The id is derived from the folder's server id, so a folder keeps its id when the list is
        // reloaded or reordered.
        return UniId.Companion.fromServerId(getItem(position).getId()).getListId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mNotebookHelper.getView(convertView, parent, getItem(position), position, isEditState());
    }
}
