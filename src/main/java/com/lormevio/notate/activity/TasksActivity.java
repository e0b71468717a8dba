package com.lormevio.notate.activity;

import com.lormevio.notate.model.FolderType;
import com.lormevio.notate.model.UniId;

/**
 * The tasks of one folder, opened from the folders screen with
 * NotesFoldersFragment.EXTRA_COMPLEX_FOLDER_ID; the twin of NotesActivity.
 */
public class TasksActivity extends CommonFileManagerActivity {

    private UniId mFolderId = UniId.Companion.from(FolderType.TASKS_ALL);

    @Override
    protected UniId getCurrentFolderId() {
        return mFolderId;
    }

    @Override
    public void onEmptyTrash() {
    }

    @Override
    public void onFolderDeleted(long localId) {
        if (!mFolderId.isSmartFolder() && mFolderId.getLocalId() == localId) {
            finish();
        }
    }
}
