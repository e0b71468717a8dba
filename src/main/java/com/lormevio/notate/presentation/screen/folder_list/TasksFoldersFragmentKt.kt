/*
 * Base fragment for the task folder list, giving subclasses the task-creation use case and the
 * project list view model.
 */
package com.lormevio.notate.presentation.screen.folder_list

import com.lormevio.notate.app.filemanager.common.BaseFragment
import com.lormevio.notate.interactor.CreateTask
import com.lormevio.notate.presentation.screen.folder_list.mvvm.ProjectListViewModel

import org.kodein.di.generic.instance

abstract class TasksFoldersFragmentKt : BaseFragment()
{
    /**
     * Kodein resolves this on first access, not when the fragment is constructed.
     */
    protected val createTask: CreateTask by instance()

    protected val viewModel: ProjectListViewModel by viewModel()
}
