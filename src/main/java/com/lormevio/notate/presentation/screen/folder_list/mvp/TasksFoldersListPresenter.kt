package com.lormevio.notate.presentation.screen.folder_list.mvp

import com.lormevio.notate.interactor.CreateTask
import com.lormevio.notate.presentation.base.CouroutineScopePresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/** Drives the tasks folders list; its coroutines run off the main thread until it is destroyed. */
class TasksFoldersListPresenter(val createTaskUseCase: CreateTask) : CouroutineScopePresenter<TasksFolderListView>() {

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO
}
