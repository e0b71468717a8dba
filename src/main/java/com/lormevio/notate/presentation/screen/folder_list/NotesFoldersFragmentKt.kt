/*
 * Base fragment for the notes folder list, giving subclasses the note-creation use case and the
 * folder list view model.
 */
package com.lormevio.notate.presentation.screen.folder_list

import com.lormevio.notate.app.filemanager.common.BaseFragment
import com.lormevio.notate.domain.usecases.CreateNote
import com.lormevio.notate.presentation.screen.folder_list.mvvm.NotesFoldersViewModel

import org.kodein.di.generic.instance

abstract class NotesFoldersFragmentKt : BaseFragment()
{
    /**
     * Kodein resolves this on first access, not when the fragment is constructed.
     */
    protected val createNote: CreateNote by instance()

    protected val viewModel: NotesFoldersViewModel by viewModel()
}
