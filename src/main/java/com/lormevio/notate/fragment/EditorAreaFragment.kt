package com.lormevio.notate.fragment

import com.lormevio.notate.app.filemanager.common.BaseFragment
import com.lormevio.notate.viewmodel.NoteEditorViewModel

import org.kodein.di.android.x.activityViewModel

abstract class EditorAreaFragmentKt: BaseFragment() {

    /**
     * Scoped to the host activity, so every editor fragment there shares one view model.
     */
    protected val viewModel: NoteEditorViewModel by activityViewModel()
}
