/*
 * Base for the task list screen: a ListFragment whose TaskListViewModel, repositories, sync
 * manager and intent helper are resolved lazily from the nearest Kodein container.
 */
package com.lormevio.notate.fragment

import androidx.fragment.app.ListFragment
import com.lormevio.notate.app.filemanager.FMController
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportSmartFoldersRepository
import com.lormevio.notate.db.SupportTasksRepository
import com.lormevio.notate.sync.SyncManager
import com.lormevio.notate.util.IntentUtil
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.android.x.viewModel
import org.kodein.di.generic.instance

/** The task list's fragment: a ListFragment that takes its objects from the app's container. */
abstract class TasksFragmentKt : ListFragment(), KodeinAware {

    override val kodein by closestKodein()

    val viewModel: TaskListViewModel by viewModel()
    val tasksRepository: SupportTasksRepository by instance()
    val syncManager: SyncManager by instance()
    val foldersRepository: SupportFoldersRepository by instance()
    val smartFoldersRepository: SupportSmartFoldersRepository by instance()
    val intentUtil: IntentUtil by instance()
    private val exchangeAccountRepository: SupportExchangeAccountRepository by instance()
    /**
     * Built once on first read with requireActivity(), so reading it before the fragment is
     * attached throws; the account repository is private because only this constructor uses it
     * here.
     */
    val fmController by lazy {
        FMController(exchangeAccountRepository, foldersRepository, smartFoldersRepository, requireActivity())
    }
}
