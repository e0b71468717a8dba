/*
 * Abstract editor fragment base that gives subclasses an editor view model shared with the host
 * activity, plus injected file-system and attachments repositories.
 */
package com.lormevio.notate.fragment

import com.lormevio.notate.app.filemanager.common.BaseFragment
import com.lormevio.notate.db.SupportAttachmentsRepository
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.viewmodel.NoteEditorViewModel

import org.kodein.di.android.x.activityViewModel
import org.kodein.di.generic.instance

abstract class EditorAreaFragmentKt: BaseFragment() {

    /**
     * Scoped to the host activity, so fragments in the same activity share one instance.
     */
    protected val viewModel: NoteEditorViewModel by activityViewModel()

    /** Where the note's attachments are found. */
    protected val fileSystemRepository: IFileSystemRepository by instance()
    protected val attachmentsRepository: SupportAttachmentsRepository by instance()
}
