/*
 * View contract for the notes folder list that also receives smart-folder deletion dialog
 * callbacks.
 */
package com.lormevio.notate.presentation.screen.folder_list.mvp

import com.lormevio.notate.app.dialog.DeleteSmartFolderDialog
import com.lormevio.notate.presentation.base.LeView

interface NotesFolderListView: LeView, DeleteSmartFolderDialog.Listener
{
    fun openNote(noteId: Long)
    fun selectDefaultFolder()
}
