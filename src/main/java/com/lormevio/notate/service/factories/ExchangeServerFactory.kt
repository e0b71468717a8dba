/*
 * Holds the context, repositories, HTTP and file-system access, reminder notifications, policy
 * source and coroutine dispatcher that an Exchange-backed notebook needs, so callers get a server
 * by passing only the notebook. serverFor hands all of them, plus that notebook, to
 * ExchangeServer.fromNotebook and returns the result typed as IServer, keeping callers unaware of
 * the concrete server class.
 */
package com.lormevio.notate.service.factories

import android.content.Context
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.db.SupportTasksRepository
import com.lormevio.notate.model.NBNotebook
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.http.IHttpRepository
import com.lormevio.notate.repository.notifications.ReminderNotificationsRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.service.ews.ExchangeServer
import com.lormevio.notate.service.sync.i.IServer
import kotlinx.coroutines.CoroutineDispatcher

class ExchangeServerFactory(
        private val context: Context,
        private val exchangeAccountRepository: SupportExchangeAccountRepository,
        private val foldersRepository: SupportFoldersRepository,
        private val notesRepository: SupportNotesRepository,
        private val tasksRepository: SupportTasksRepository,
        private val httpRepository: IHttpRepository,
        private val fileSystemRepository: IFileSystemRepository,
        private val reminderNotificationRepository: ReminderNotificationsRepository,
        private val policyRepository: IPolicyRepository,
        private val exchangeCoroutineDispatcher: CoroutineDispatcher
) {
    fun serverFor(notebook: NBNotebook): IServer {
        // Arguments are positional, so their order must match fromNotebook's parameter list; the
        // notebook goes between the policy repository and the dispatcher.
        return ExchangeServer.fromNotebook(context, exchangeAccountRepository, foldersRepository, notesRepository,
                tasksRepository, httpRepository, fileSystemRepository, reminderNotificationRepository, policyRepository, notebook, exchangeCoroutineDispatcher)
    }
}
