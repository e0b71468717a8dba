/*
 * Base for the notes list screen: a ListFragment whose view model, repositories, sync manager and
 * intent helper are each resolved lazily from the nearest Kodein container through property
 * delegates. Subclasses supply refreshList. The file-manager controller is built once, on first
 * use, from the account, folder and smart-folder repositories and the host activity.
 */
package com.lormevio.notate.fragment

import androidx.fragment.app.ListFragment
import com.lormevio.notate.app.filemanager.FMController
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.db.SupportSmartFoldersRepository
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.userpreferences.IUserPreferencesRepository
import com.lormevio.notate.service.permissions.IPermissionsService
import com.lormevio.notate.sync.SyncManager
import com.lormevio.notate.util.IntentUtil
import com.lormevio.notate.viewmodel.NoteListViewModel
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.android.x.viewModel
import org.kodein.di.generic.instance

/** The notes list's fragment: a ListFragment that takes its objects from the app's container. */
abstract class NotesFragmentKt : ListFragment(), KodeinAware {

    /**
     * Each delegate below resolves only when it is first read, through this container, so reading
     * one needs the fragment to be attached.
     */
    override val kodein by closestKodein()

    val viewModel: NoteListViewModel by viewModel()
    val notesRepository: SupportNotesRepository by instance()
    val permissionService: IPermissionsService by instance()
    val userPreferencesRepository: IUserPreferencesRepository by instance()
    val fileSystemRepository: IFileSystemRepository by instance()
    val syncManager: SyncManager by instance()
    val smartFoldersRepository: SupportSmartFoldersRepository by instance()
    val intentUtil: IntentUtil by instance()
    private val exchangeAccountRepository: SupportExchangeAccountRepository by instance()
    private val foldersRepository: SupportFoldersRepository by instance()
    /**
     * Built on first read with requireActivity(), which throws IllegalStateException before the
     * fragment is attached; the two private repositories exist only to feed this constructor.
     */
    val fmController by lazy {
        FMController(exchangeAccountRepository, foldersRepository, smartFoldersRepository, requireActivity())
    }

    /** Loads the list again with its folder, search text and sort. */
    abstract fun refreshList()
}
