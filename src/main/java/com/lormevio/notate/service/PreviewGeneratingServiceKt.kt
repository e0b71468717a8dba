package com.lormevio.notate.service

import android.app.IntentService
import com.lormevio.notate.db.SupportAttachmentsRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.sync.SyncManager
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

/**
 * The preview service's access to the app's container: the repositories it reads and writes and
 * the sync manager, each resolved on first use.
 */
abstract class PreviewGeneratingServiceKt(name: String) : IntentService(name), KodeinAware {

    override val kodein by kodein()

    val notesRepository: SupportNotesRepository by instance()
    val attachmentsRepository: SupportAttachmentsRepository by instance()
    val fileSystemRepository: IFileSystemRepository by instance()
    val syncManager: SyncManager by instance()
}
