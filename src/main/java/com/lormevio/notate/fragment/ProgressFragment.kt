/*
 * Base for screens that run work behind a progress overlay. A subclass first calls
 * findProgressView with its inflated root, then brackets work with showProgress and hideProgress,
 * and may override onProgressChanged to react to each switch. The repositories, the sharing
 * service factory and a tagged coroutine dispatcher for Exchange work are resolved lazily from the
 * nearest Kodein container.
 */
package com.lormevio.notate.fragment

import android.view.View
import androidx.fragment.app.Fragment
import com.lormevio.notate.R
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.db.SupportTasksRepository
import com.lormevio.notate.di.DiTag
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.http.IHttpRepository
import com.lormevio.notate.repository.notifications.ReminderNotificationsRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.service.factories.ISharingServiceFactory
import kotlinx.coroutines.CoroutineDispatcher
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

/**
 * A fragment of the container's objects with a progress view (R.id.progressView in its layout,
 * found by [findProgressView]) shown over it while it works.
 */
abstract class ProgressFragment : Fragment(), KodeinAware {

    override val kodein by closestKodein()

    val exchangeAccountRepository: SupportExchangeAccountRepository by instance()
    val foldersRepository: SupportFoldersRepository by instance()
    val notesRepository: SupportNotesRepository by instance()
    val tasksRepository: SupportTasksRepository by instance()
    val httpRepository: IHttpRepository by instance()
    val fileSystemRepository: IFileSystemRepository by instance()
    val reminderNotificationRepository: ReminderNotificationsRepository by instance()
    val policyRepository: IPolicyRepository by instance()
    val sharingServiceFactory: ISharingServiceFactory by instance()
    /**
     * This reads the binding registered under DiTag.ExchangeCoroutineDispatcher, not an untagged
     * CoroutineDispatcher binding.
     */
    val exchangeCoroutineDispatcher: CoroutineDispatcher by instance(DiTag.ExchangeCoroutineDispatcher)

    /**
     * Stays null until findProgressView runs, or when the layout has no R.id.progressView; show
     * and hide then change no view but still call onProgressChanged.
     */
    private var progressView: View? = null

    fun findProgressView(root: View) {
        progressView = root.findViewById(R.id.progressView)
    }

    fun showProgress() {
        progressView?.visibility = View.VISIBLE
        onProgressChanged(true)
    }

    fun hideProgress() {
        progressView?.visibility = View.GONE
        onProgressChanged(false)
    }

    /**
     * Empty hook, called after each visibility change with true from showProgress and false from
     * hideProgress.
     */
    open fun onProgressChanged(inProgress: Boolean) {
    }
}
