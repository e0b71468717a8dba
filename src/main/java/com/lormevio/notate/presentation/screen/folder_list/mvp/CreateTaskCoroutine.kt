/*
 * Runs the presenter's task-creation use case for a folder, then switches to Main to hide loading
 * and either open the new task or show the error.
 */
package com.lormevio.notate.presentation.screen.folder_list.mvp

import com.lormevio.notate.model.UniId

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CreateTaskCoroutine(private val presenter: TasksFoldersListPresenter,
                                   private val folderId: UniId?)
{
    suspend fun run()
    {
        try
        {
            val newTaskId = presenter.createTaskUseCase(folderId)

            withContext(Dispatchers.Main) {
                presenter.view.hideLoading()
                presenter.view.openTask(newTaskId)
            }
        }
        catch (e: Exception)
        {
            withContext(Dispatchers.Main) {
                presenter.view.hideLoading()
                // An exception with a null message is shown with a fixed fallback text.
                presenter.view.showError(e.message ?: "Undefined error")
            }
        }
    }
}
