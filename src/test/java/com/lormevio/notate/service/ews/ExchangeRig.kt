/*
 * Builds, for one test, a started StubExchangeServer with NTLM login, a Room database in the app's
 * files directory, and the Support repositories over that database. It also supplies plain-file
 * storage, policies at their defaults, an HTTP client and a reminder repository that does nothing.
 * serverFor stores an account pointing at the server's url and returns the app's IServer for it,
 * built by ExchangeServerFactory. close shuts both the database and the server. The mail extension
 * seeds the inbox through the same client calls the app uses.
 */
package com.lormevio.notate.service.ews

import android.content.Context
import android.net.Uri
import androidx.room.migration.Migration
import com.fenrobex.ews.requests.impl.EWSResponse
import com.fenrobex.ews.requests.impl.adapters.EWSDateTimeTypeAdapter
import com.fenrobex.ews.requests.impl.support.EWSId
import com.fenrobex.ews.requests.impl.support.PropertyId
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.lormevio.notate.data.storage.db.AppDatabase
import com.lormevio.notate.data.storage.db.migration.Migration_15_16
import com.lormevio.notate.data.storage.http.IronHttpStorage
import com.lormevio.notate.data.storage.policy.DefaultPolicyStorage
import com.lormevio.notate.data.storage.policy.PolicyStorage
import com.lormevio.notate.db.SupportAttachmentsRepository
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.db.SupportTasksRepository
import com.lormevio.notate.model.NBNote
import com.lormevio.notate.model.NBNoteBody
import com.lormevio.notate.model.NBNotebook
import com.lormevio.notate.model.NotebookType
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.filesystem.ISecureRandomAccessFile
import com.lormevio.notate.repository.notifications.ReminderNotificationsRepository
import com.lormevio.notate.service.factories.ExchangeServerFactory
import com.lormevio.notate.service.sync.i.IServer
import com.solmetro.gd.factories.AndroidLocalDbStorage
import com.valmelix.transformer.wrapper.FileRef
import exchangestub.StubExchangeServer
import kotlinx.coroutines.Dispatchers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Date

/**
 * Test helper: the stand-in Exchange server on 127.0.0.1 (user corp\jdoe, NTLM) and the app's Room
 * repositories, with an Exchange account whose server address points at the stand-in.
 */
class ExchangeRig(val context: Context) {
    /**
     * This is a var so a test can swap in a server with other authentication, as
     * ExchangeServerTest does with BASIC. close() stops only the instance held at that moment, so
     * the code that replaces it must stop the old one.
     */
    var exchange: StubExchangeServer = StubExchangeServer("jdoe", "corp", "secret", StubExchangeServer.Auth.NTLM).start()
    /**
     * Every repository below wraps this one database, so rows written through one are seen by all
     * the others. Migration_15_16 is the only migration passed.
     */
    val database: AppDatabase = AndroidLocalDbStorage(context).openDatabase(File(context.filesDir, "notate.s3db").absolutePath,
            FrameworkSQLiteOpenHelperFactory(), setOf<Migration>(Migration_15_16()))
    val folders = SupportFoldersRepository(database)
    val notes = SupportNotesRepository(database)
    val tasks = SupportTasksRepository(database)
    val attachments = SupportAttachmentsRepository(database)
    val accounts = SupportExchangeAccountRepository(database)
    lateinit var notebook: NBNotebook

    /** Files as plain files. */
    val files = object : IFileSystemRepository {
        // The path is wrapped as given, with no app directory prefixed.
        override fun getFile(path: String) = FileRef(path)
        override fun getFile(path: String, fileRef: FileRef) = FileRef(fileRef.absolutePath, path)
        override fun getFileUri(file: FileRef): Uri = Uri.fromFile(File(file.absolutePath))
        override fun getCacheDir() = FileRef(context.cacheDir)
        override fun getFileInputStream(file: FileRef) = FileInputStream(file.absolutePath)
        override fun getFileOutputStream(photoPath: FileRef) = FileOutputStream(photoPath.absolutePath)
        // Random access is not supported here. Any code path that needs it fails with
        // UnsupportedOperationException instead of running.
        override fun getRandomAccessFile(file: FileRef, mode: String): ISecureRandomAccessFile = throw UnsupportedOperationException()
        // The argument is returned unchanged.
        override fun secureFile(file: FileRef) = file
        override fun getRootAppFilesPath(): String = context.filesDir.absolutePath
        override fun createTempFileInCache(prefix: String, suffix: String) = FileRef(File.createTempFile(prefix, suffix, context.cacheDir))
    }

    /** The MDM policies as delivered with no configuration: all at their defaults. */
    val policies = PolicyStorage(DefaultPolicyStorage()).apply { applyPolicies(emptySet()) }

    /**
     * Kotlin runs property initializers from top to bottom. policies must therefore stay declared
     * above this line, or IronHttpStorage would receive it before it is set.
     */
    val http = IronHttpStorage(policies)

    /**
     * Reminder updates are dropped, so sync can call this without any notification being made.
     */
    val reminders = object : ReminderNotificationsRepository {
        override fun updateReminderNotification(taskId: Long) {}
    }

    /** Stores the account (a new one each call) and returns the app's server for it. */
    fun serverFor(user: String, password: String): IServer {
        // Each call builds a new NBNotebook and createNotebook adds a new row. Calling this twice
        // leaves two accounts, and notebook names the last one.
        notebook = NBNotebook(0L, "jdoe@corp.example").apply {
            type = NotebookType.EWS
            // The url is read at call time, so after rig.exchange is replaced, later calls point
            // at the new server.
            externalUrl = exchange.url
            externalUser = user
            externalPassword = password
            externalEmail = "jdoe@corp.example"
        }
        // The notebook is built with id 0L. Reloading it by the id that createNotebook returns
        // gives a notebook that carries its stored id.
        notebook = accounts.getNotebookById(accounts.createNotebook(notebook))
        // The factory receives the same repositories and HTTP client as the tests, so the server's
        // calls and the tests' checks see one database.
        return ExchangeServerFactory(context, accounts, folders, notes, tasks, http, files,
                reminders, policies, Dispatchers.IO).serverFor(notebook)
    }

    fun close() {
        database.close()
        exchange.stop()
    }
}

/**
 * Puts a message into the stand-in's inbox through the app's own calls (an item sent by [server],
 * then the flag set through [mailbox]), flagged for follow-up (due at [due]) or not; its id.
 */
fun StubExchangeServer.mail(server: IServer, mailbox: ExchangeStorage, subject: String, flagged: Boolean, due: Date? = null): EWSId {
    // The body wraps the subject in a single paragraph. The flagged-items test expects its plain
    // text, once trimmed, to equal the subject.
    val note = NBNote().apply { name = subject; body = NBNoteBody().apply { data = "<p>$subject</p>" } }
    // The item goes into the inbox folder, named by an EWSId with a null change key. The result is
    // cast to IEwsId for its raw EWSId.
    val id = (server.createItemOnServer(note, EwsIdWrapper(EWSId(folderId("inbox"), null))) as IEwsId).id
    if (flagged) {
        // The flag status is set to FLAGGED and the task due date is set in the same update. When
        // due is null, the due date property is sent as null.
        mailbox.makeRequest(FlaggedItemRequests.UpdateItem(id).set(FlaggedItemRequests.flagStatusUri(), FlaggedItemRequests.FLAGGED)
                .set(FlaggedItemRequests.taskDateUri(PropertyId.TaskDueDate), due?.let { EWSDateTimeTypeAdapter().marshal(it) }),
                EWSResponse::class.java)
    }
    // The returned id's change key is the one from creation. The flag update comes after it, so a
    // caller that updates the item again must drop or refresh that key.
    return id
}
