/*
 * View contract for the task folder list; CreateTaskCoroutine calls it to open a newly created
 * task.
 */
package com.lormevio.notate.presentation.screen.folder_list.mvp

import com.lormevio.notate.app.dialog.DeleteSmartFolderDialog
import com.lormevio.notate.presentation.base.LeView

interface TasksFolderListView: LeView, DeleteSmartFolderDialog.Listener
{
    fun openTask(taskId: Long)
    fun selectDefaultFolder()
}
