/*
 * An abstract Android service whose subclasses get their collaborators from the Kodein container
 * reached through the app's context. The container and every property below are delegates, so
 * nothing is looked up until it is first read. A binding missing from the container therefore
 * shows up at the point of use, not when the service starts.
 */
package com.lormevio.notate.service.sync

import android.app.Service
import com.lormevio.notate.db.SupportAttachmentsRepository
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportItemsRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.db.SupportTasksRepository
import com.lormevio.notate.di.DiTag
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.http.IHttpRepository
import com.lormevio.notate.repository.license.ILicenseRepository
import com.lormevio.notate.repository.notifications.ReminderNotificationsRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.service.factories.ISharingServiceFactory
import kotlinx.coroutines.CoroutineDispatcher
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

/**
 * The sync services' access to the app's container: the repositories the sync reads and writes,
 * each resolved on first use.
 */
abstract class SyncServiceHandlerKt : Service(), KodeinAware {

    /**
     * Kodein's Android delegate finds the container through the service's context, so these
     * properties are to be read only once the service is attached, not from its constructor.
     */
    override val kodein by kodein()

    val exchangeAccountRepository: SupportExchangeAccountRepository by instance()
    val foldersRepository: SupportFoldersRepository by instance()
    val itemsRepository: SupportItemsRepository by instance()
    val notesRepository: SupportNotesRepository by instance()
    val tasksRepository: SupportTasksRepository by instance()
    val attachmentsRepository: SupportAttachmentsRepository by instance()
    val licenseRepository: ILicenseRepository by instance()
    val httpRepository: IHttpRepository by instance()
    val fileSystemRepository: IFileSystemRepository by instance()
    val reminderNotificationRepository: ReminderNotificationsRepository by instance()
    val policyRepository: IPolicyRepository by instance()
    val sharingServiceFactory: ISharingServiceFactory by instance()
    /**
     * The tag picks the dispatcher bound under DiTag.ExchangeCoroutineDispatcher, while the
     * untagged lookups above each resolve by type alone.
     */
    val exchangeCoroutineDispatcher: CoroutineDispatcher by instance(DiTag.ExchangeCoroutineDispatcher)
}
