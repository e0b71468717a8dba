/*
 * Runs EWSNotesService and EWSTasksService against a StubExchangeServer and a StubSharingServer,
 * and checks what a sync pass leaves on both sides. setUp binds the rig's repositories, a licence
 * repository, the sharing factory and the dispatcher in the app's Kodein container. It also points
 * the notate.sharing.host property at the sharing server. Server-side changes go through a second
 * IServer of the same account, separate from the services. Most tests call sync(), which calls the
 * service's sync directly. The licence and item-sync tests go through onHandleIntent instead, and
 * so through its checks.
 */
package com.lormevio.notate.service.sync

import com.lormevio.notate.data.storage.license.LicenseStorage
import com.lormevio.notate.db.SupportAttachmentsRepository
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportItemsRepository
import com.lormevio.notate.db.SupportItemsStorage
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.db.SupportTasksRepository
import com.lormevio.notate.di.DiTag
import com.lormevio.notate.model.ExchangeSyncStatus
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.NBFolder
import com.lormevio.notate.model.NBNote
import com.lormevio.notate.model.NBNoteBody
import com.lormevio.notate.model.NBNotebookItem
import com.lormevio.notate.model.NBTask
import com.lormevio.notate.model.SharedStatus
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.model.TaskStatus
import com.lormevio.notate.model.UniId
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.http.IHttpRepository
import com.lormevio.notate.repository.license.ILicenseRepository
import com.lormevio.notate.repository.notifications.ReminderNotificationsRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.service.ews.EWSNotesService
import com.lormevio.notate.service.ews.EWSTasksService
import com.lormevio.notate.service.ews.EwsIdWrapper
import com.lormevio.notate.service.ews.ExchangeRig
import com.lormevio.notate.service.ews.sharing.CloudSharingAPI
import com.lormevio.notate.service.ews.sharing.EmailHash
import com.lormevio.notate.service.factories.ISharingServiceFactory
import com.lormevio.notate.service.factories.SharingServiceFactory
import com.lormevio.notate.service.sync.i.IServer
import com.lormevio.notate.service.sync.i.IServerFolder
import com.lormevio.notate.service.sync.i.IServerId
import com.fenrobex.ews.attachments.AttachmentFileProvider
import com.fenrobex.ews.attachments.FileEwsAttachment
import com.fenrobex.ews.requests.impl.support.EWSId
import com.valmelix.transformer.wrapper.FileRef
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import com.lormevio.notate.service.sync.e.ServerException
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lormevio.notate.model.NBNotebook
import com.lormevio.notate.service.ews.SyncCallbackReceiver
import com.lormevio.notate.service.ews.SyncCallbacks
import org.robolectric.shadows.ShadowLooper
import sharingstub.StubSharingServer
import java.io.File
import java.net.ServerSocket
import java.util.Date

/**
 * The sync engine (the services below their licence gate) against the stand-in Exchange server;
 * a second client of the same account makes the changes on the server side.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = KodeinTestApp::class)
class SyncEngineTest {

    private val app = RuntimeEnvironment.getApplication() as KodeinTestApp
    private lateinit var rig: ExchangeRig
    private lateinit var server: IServer
    private lateinit var items: SupportItemsStorage
    private lateinit var sharing: StubSharingServer

    @Before
    fun setUp() {
        rig = ExchangeRig(app)
        server = rig.serverFor("corp\\jdoe", "secret")
        items = SupportItemsStorage(rig.folders, rig.tasks, rig.notes)
        // The server is started before the property is set, because its url is read from the
        // started instance.
        sharing = StubSharingServer("YOUR_PROD_APPLICATION_SECRET").start()
        // Sharing calls are directed to the stub through this property. setUp sets it for each
        // test, so the change made by the last test here does not carry over to the other tests in
        // this class.
        System.setProperty("notate.sharing.host", sharing.url)
        // The services take their dependencies from this container, so it must be set before
        // notesService() or buildService creates one.
        app.kodein = Kodein {
            bind<SupportExchangeAccountRepository>() with instance(rig.accounts)
            bind<SupportFoldersRepository>() with instance(rig.folders)
            bind<SupportItemsRepository>() with instance(items)
            bind<SupportNotesRepository>() with instance(rig.notes)
            bind<SupportTasksRepository>() with instance(rig.tasks)
            bind<SupportAttachmentsRepository>() with instance(rig.attachments)
            // The licence repository is built over the rig's default policies.
            bind<ILicenseRepository>() with instance(LicenseStorage(rig.policies))
            bind<IHttpRepository>() with instance(rig.http)
            bind<IFileSystemRepository>() with instance(rig.files)
            bind<ReminderNotificationsRepository>() with instance(rig.reminders)
            bind<IPolicyRepository>() with instance(rig.policies)
            bind<ISharingServiceFactory>() with instance(SharingServiceFactory(app, rig.folders, rig.http))
            bind<CoroutineDispatcher>(DiTag.ExchangeCoroutineDispatcher) with instance(Dispatchers.IO)
        }
    }

    @After
    fun tearDown() {
        sharing.stop()
        rig.close()
    }

    /**
     * Robolectric only creates the service. The tests then drive it through sync() or
     * onHandleIntent.
     */
    private fun notesService(): SyncService = Robolectric.buildService(EWSNotesService::class.java).get()

    /** One account sync, as the service runs it once past its gates. */
    private fun sync(service: SyncService) {
        // prepare is called before sync and await after it, so the assertions that follow run only
        // once await has returned.
        service.syncItems.prepare()
        // The account row is reloaded so that the statuses written by earlier passes are included.
        service.sync(rig.notebook.id, rig.accounts.getNotebookById(rig.notebook.id))
        service.syncItems.await()
    }

    /**
     * first throws NoSuchElementException while no root folder with that name exists. Tests
     * therefore sync once before calling this.
     */
    private fun root(folderClass: FolderClass): NBFolder = rig.folders.getFolders(rig.notebook.id, folderClass)
            .first { it.name == if (folderClass == FolderClass.Task) "Tasks" else "Notes" }

    private fun localItems(folder: NBFolder): List<NBNotebookItem> {
        val ids = ArrayList<Long>()
        // use closes the cursor even if a read throws. Ids are collected first, and rows are
        // loaded only after the cursor is closed.
        items.getAllItem(folder).use { while (it.moveToNext()) ids.add(it.getLong(it.getColumnIndexOrThrow("_id"))) }
        return ids.map { items.getItemById(folder.folderClass, it) }
    }

    private fun serverNote(name: String, html: String): NBNote {
        val note = NBNote().apply { this.name = name; body = NBNoteBody().apply { data = html } }
        // The note is created in the server's notes root. The returned note carries its server id
        // and change key for later updates and deletes.
        server.setServerId(note, server.createItemOnServer(note, server.getRootFolder(FolderClass.StickyNote).first as IServerId<*>))
        return note
    }

    /**
     * The subjects are sorted so that assertions do not depend on the server's listing order.
     */
    private fun notesOnServer() = rig.exchange.subjects(rig.exchange.folderId("notes")).sorted()

    /**
     * This hash of the address is passed as the owner of the shares made below.
     */
    private val ann = EmailHash.calculate("ann@corp.example")

    /** Ann's notebook [name], a folder outside this account's notes (the stand-in has one mailbox), shared with this account. */
    private fun sharedByAnn(name: String): IServerId<*> {
        val folder = NBFolder(FolderClass.StickyNote).apply { this.name = name }
        // The folder is created under msgfolderroot, outside the notes root, so it does not appear
        // in this account's own notes hierarchy.
        val id = server.createFolder(folder, EwsIdWrapper(EWSId(rig.exchange.folderId("msgfolderroot"), null)))
        server.setServerId(folder, id)
        // The share is registered with the owner hash, a recipient list holding only this
        // account's hash, and the share type of notes.
        CloudSharingAPI(rig.http).createSharedFolder(folder.externalId, ann, listOf(server.userEmailHash), FolderClass.StickyNote.shareType())
        return id
    }

    @Test
    fun notesGoBothWaysNewChangedAndDeleted() {
        // The first pass pulls the server note into a new local row.
        val service = notesService()
        val fromServer = serverNote("From server", "<p>s</p>")
        sync(service)
        val local = localItems(root(FolderClass.StickyNote)).single() as NBNote
        assertEquals("From server", local.name)
        assertEquals("<p>s</p>", local.body.data)
        assertEquals(SyncStatus.SYNCED, local.syncStatus)
        // The account's notes status is also set to SYNCED after a clean pass.
        assertEquals(ExchangeSyncStatus.SYNCED, rig.accounts.getNotebookById(rig.notebook.id).notesSyncStatus)

        // A local note is created and the server note is changed, so the next pass must push and
        // pull at the same time.
        val phone = items.createItem(root(FolderClass.StickyNote), "From phone", true) as NBNote
        fromServer.body.data = "<p>changed there</p>"
        server.setServerChangeKey(fromServer, server.updateItemOnServer(fromServer))
        sync(service)
        assertEquals(listOf("From phone", "From server"), notesOnServer())
        // Reading the same local id shows that the server edit was applied to the existing row
        // rather than as a new one.
        assertEquals("<p>changed there</p>", (items.getItemById(FolderClass.StickyNote, local.id) as NBNote).body.data)

        val sent = items.getItemById(FolderClass.StickyNote, phone.id) as NBNote
        sent.name = "Renamed on phone"
        // updateNoteFromUI marks the renamed note for upload. The next pass updates it in place,
        // so the server still holds exactly two notes.
        rig.notes.updateNoteFromUI(sent, true)
        sync(service)
        assertEquals(listOf("From server", "Renamed on phone"), notesOnServer())

        // Deleted there, and put in the trash here.
        server.deleteItemOnServer(server.getServerId(fromServer))
        sent.setInTrash(true)
        rig.notes.updateNote(sent)
        sync(service)
        assertTrue(notesOnServer().isEmpty())
        // The server-side delete removes the local row, and the trashed note is deleted on the
        // server. Neither side keeps anything.
        assertTrue(localItems(root(FolderClass.StickyNote)).isEmpty())
    }

    @Test
    fun aNoteChangedOnBothSidesIsAConflictAndLeftAsItIs() {
        val service = notesService()
        val there = serverNote("Shared", "<p>1</p>")
        sync(service)
        val here = localItems(root(FolderClass.StickyNote)).single() as NBNote

        // Both sides now differ from the state of the last pass.
        there.body.data = "<p>server edit</p>"
        server.setServerChangeKey(there, server.updateItemOnServer(there))
        here.body.data = "<p>phone edit</p>"
        rig.notes.updateNoteFromUI(here, true)
        sync(service)

        val after = items.getItemById(FolderClass.StickyNote, here.id) as NBNote
        // A conflict leaves the local body as it is and marks both the note and its root folder
        // CONFLICT. The server keeps its own edit.
        assertEquals(SyncStatus.CONFLICT, after.syncStatus)
        assertEquals("<p>phone edit</p>", after.body.data)
        assertEquals(SyncStatus.CONFLICT, root(FolderClass.StickyNote).syncStatus)
        assertEquals("<p>server edit</p>", server.getServerItem(there).body)

        // The same edit on both sides is no conflict.
        after.body.data = "<p>server edit</p>"
        // Setting SYNCING_TO_EXCHANGE queues the note for upload again. With equal bodies on both
        // sides, the pass ends with the note SYNCED.
        after.syncStatus = SyncStatus.SYNCING_TO_EXCHANGE
        rig.notes.updateNote(after)
        there.body.data = "<p>server edit</p>"
        server.setServerChangeKey(there, server.updateItemOnServer(there))
        sync(service)
        assertEquals(SyncStatus.SYNCED, items.getItemById(FolderClass.StickyNote, here.id).syncStatus)
    }

    @Test
    fun aNoteChangedHereAndDeletedThereIsMadeAgainThere() {
        val service = notesService()
        val there = serverNote("Kept", "<p>1</p>")
        sync(service)
        val here = localItems(root(FolderClass.StickyNote)).single() as NBNote

        here.body.data = "<p>phone edit</p>"
        // The note is edited here and deleted on the server before the same pass runs.
        rig.notes.updateNoteFromUI(here, true)
        server.deleteItemOnServer(server.getServerId(there))
        sync(service)

        // The pass makes the note again on the server under the same subject and keeps the local
        // edit.
        assertEquals(listOf("Kept"), notesOnServer())
        assertEquals("<p>phone edit</p>", (items.getItemById(FolderClass.StickyNote, here.id) as NBNote).body.data)
    }

    @Test
    fun tasksAndTheirFieldsGoBothWays() {
        // EWSTasksService runs the same engine for the Task folder class.
        val service: SyncService = Robolectric.buildService(EWSTasksService::class.java).get()
        val due = Date(1_800_000_000_000)
        // The reminder is set at the due date, and both must arrive locally.
        val task = NBTask().apply { name = "Report"; body = "<p>r</p>"; dueDate = due; isReminder = true; reminderDueDate = due }
        server.setServerId(task, server.createItemOnServer(task, server.getRootFolder(FolderClass.Task).first as IServerId<*>))
        sync(service)
        val local = localItems(root(FolderClass.Task)).single() as NBTask
        assertEquals("Report", local.name)
        assertEquals(due, local.dueDate)
        assertTrue(local.isReminder)

        local.taskStatus = TaskStatus.Completed
        local.completeDate = Date(1_790_000_000_000)
        // updateTaskFromUI marks the completed task for upload.
        rig.tasks.updateTaskFromUI(local, true)
        sync(service)
        val copy = NBTask()
        // A blank task reads back only what the server holds.
        server.applyServerItemToLocal(copy, server.getServerItem(task))
        assertEquals(TaskStatus.Completed, copy.taskStatus)
        assertEquals(SyncStatus.SYNCED, rig.tasks.getTaskById(local.id).syncStatus)
    }

    @Test
    fun attachmentsGoUpAndComeDown() {
        val service = notesService()
        // This first pass creates the local root, so root() can find it.
        sync(service)
        val note = items.createItem(root(FolderClass.StickyNote), "With file", true) as NBNote
        // This is 50,000 bytes, where byte i is (i*7)%253; for example, i=40 gives 280%253=27.
        val content = ByteArray(50_000) { (it * 7 % 253).toByte() }
        // The internal id ID-1 links the row to the path AttachmentFileProvider gives for this
        // note. The content is written to that path, which is where the pass reads it from.
        rig.attachments.createAttachment(null, "plan.pdf", "ID-1", note.id, "", "", "application/pdf")
        File(AttachmentFileProvider.getFileForAttachment(rig.files, note.id, "ID-1").absolutePath).writeBytes(content)
        sync(service)
        // The local note is reloaded so that it carries the server id set by the pass.
        val up = server.getAttachmentsForItem(server.getServerItem(items.getItemById(FolderClass.StickyNote, note.id)))
        assertEquals(listOf("plan.pdf"), up.map { it.name })
        assertEquals(SyncStatus.SYNCED, items.getItemById(FolderClass.StickyNote, note.id).syncStatus)

        val there = serverNote("Scan", "<p>see</p>")
        // The file holds only the first 1000 bytes of the same content.
        val file = File(app.cacheDir, "scan.png").apply { writeBytes(content.copyOf(1000)) }
        val attachment = rig.attachments.createAttachment(null, "scan.png", "SCAN-1", note.id, "", "", "image/png")
        // The row supplies the name, content id and type given to createAttachment, which attaches
        // the file to the server-made note.
        server.createAttachment(there, FileRef(file), attachment)
        sync(service)
        // Two local notes exist now, and single picks the pulled one by its name.
        val pulled = localItems(root(FolderClass.StickyNote)).map { it as NBNote }.single { it.name == "Scan" }
        val row = pulled.attachments.single()
        assertEquals("scan.png", row.name)
        // The download is written to the provider path for the pulled note's id and its row's
        // internal id, and must hold the same 1000 bytes.
        assertArrayEquals(content.copyOf(1000),
                File(AttachmentFileProvider.getFileForAttachment(rig.files, pulled.id, row.internalId).absolutePath).readBytes())
        assertEquals(SyncStatus.SYNCED, pulled.syncStatus)
    }

    @Test
    fun withoutALicenceTheServiceRefusesAndTheAccountShowsTheFailure() {
        val folder = rig.folders.createFolder(rig.notebook.id, "Work", FolderClass.StickyNote)
        items.createItem(rig.folders.getFolderById(folder), "Not sent", true)
        val service = notesService() as BaseSyncService
        // This goes through onHandleIntent, unlike sync(), so the licence check applies.
        // LicenseStorage over default policies makes the service refuse.
        service.onHandleIntent(Intent(SyncCommand.ACTION_SYNC).putExtra(SyncCommand.SYNC_SERVER_ID, rig.notebook.id))

        // The account shows the failure. Nothing reached the server, and the local folder never
        // got a server id.
        assertEquals(ExchangeSyncStatus.SYNC_FAILED, rig.accounts.getNotebookById(rig.notebook.id).notesSyncStatus)
        assertTrue(notesOnServer().isEmpty())
        assertEquals(null, rig.folders.getFolderById(folder).externalId)
    }

    @Test
    fun foldersGoBothWays() {
        val service = notesService()
        sync(service)
        val serverRoot = server.getRootFolder(FolderClass.StickyNote).first as IServerId<*>
        val there = NBFolder(FolderClass.StickyNote).apply { name = "Made there" }
        // One folder is made on the server under the root and one is made locally, so a single
        // pass must carry each to the other side.
        val thereId = server.createFolder(there, serverRoot)
        val here = rig.folders.getFolderById(rig.folders.createFolder(rig.notebook.id, "Made here", FolderClass.StickyNote))
        sync(service)
        val creates = ArrayList<IServerFolder<*>>()
        // This scratch folder is bound to the server root but has no hierarchy state. The sync
        // below therefore lists every folder under the root as a create, whatever the service has
        // stored.
        val scratch = NBFolder(FolderClass.StickyNote).apply { server.setServerId(this, serverRoot) }
        server.syncFolderHierarchy(scratch, creates as MutableList<IServerFolder<Any?>>, ArrayList(), ArrayList())
        assertEquals(listOf("Made here", "Made there"), creates.map { it.name }.sorted())
        // The local list also holds the root, Notes.
        assertEquals(listOf("Made here", "Made there", "Notes"), rig.folders.getFolders(rig.notebook.id, FolderClass.StickyNote).map { it.name }.sorted())
        assertEquals(SyncStatus.SYNCED, rig.folders.getFolderById(here.id).syncStatus)

        // The next pass removes the local copy of the folder deleted on the server.
        server.deleteFolder(thereId)
        sync(service)
        assertEquals(listOf("Made here", "Notes"), rig.folders.getFolders(rig.notebook.id, FolderClass.StickyNote).map { it.name }.sorted())
    }

    @Test
    fun aLockedNoteWaitsUntilItsLockIsCleared() {
        val service = notesService()
        sync(service)
        val note = items.createItem(root(FolderClass.StickyNote), "Being edited", true) as NBNote
        // A non-null syncStatusBeforeLock marks the note as locked, and the pass skips it.
        note.syncStatusBeforeLock = SyncStatus.SYNCING_TO_EXCHANGE
        rig.notes.updateNote(note)
        sync(service)
        assertTrue(notesOnServer().isEmpty())

        // clearLocked resets the field to null, which the assertion reads back. The next pass then
        // sends the note.
        service.clearLocked(rig.accounts.getNotebookById(rig.notebook.id))
        assertEquals(null, items.getItemById(FolderClass.StickyNote, note.id).syncStatusBeforeLock)
        sync(service)
        assertEquals(listOf("Being edited"), notesOnServer())
    }

    @Test
    fun aRefusedItemSyncMarksTheItemAndItsFolderFailedAndTellsTheList() {
        // This folder exists only locally and has no server id.
        val folder = rig.folders.getFolderById(rig.folders.createFolder(rig.notebook.id, "Work", FolderClass.StickyNote))
        val note = items.createItem(folder, "Draft", true)
        val heard = ArrayList<Long>()
        // The receiver records the item ids from onItemHasChanged and ignores every other
        // callback.
        SyncCallbackReceiver(object : SyncCallbacks {
            override fun onEWSSynced() {}
            override fun onEWSRemoved() {}
            override fun onFolderDeleted(folderId: Long) {}
            override fun onFolderAccepted() {}
            override fun onItemHasChanged(openOnFinish: Boolean, itemId: Long) { heard.add(itemId) }
            override fun onEWSEmailError(notebook: NBNotebook?) {}
            override fun onEWSAuthError(notebook: NBNotebook?) {}
            override fun onFolderUploadError(folder: NBFolder?) {}
            override fun onEWSTimeout() {}
        }).register(LocalBroadcastManager.getInstance(app))

        (notesService() as BaseSyncService).onHandleIntent(Intent(SyncCommand.ACTION_SYNC_ITEM)
                .putExtra(SyncCommand.ID, note.id).putExtra(SyncCommand.FOLDER_CLASS, FolderClass.StickyNote.ordinal))
        // The local broadcasts are delivered on the main looper, so it is idled before heard is
        // checked.
        ShadowLooper.idleMainLooper()

        // Both the item and its folder end in SYNC_TO_EXCHANGE_FAIL, the list is told once about
        // this item, and the account is marked failed.
        assertEquals(SyncStatus.SYNC_TO_EXCHANGE_FAIL, items.getItemById(FolderClass.StickyNote, note.id).syncStatus)
        assertEquals(SyncStatus.SYNC_TO_EXCHANGE_FAIL, rig.folders.getFolderById(folder.id).syncStatus)
        assertEquals(listOf(note.id), heard)
        assertEquals(ExchangeSyncStatus.SYNC_FAILED, rig.accounts.getNotebookById(rig.notebook.id).notesSyncStatus)
    }

    @Test
    fun aFolderWhoseSyncFailsIsLeftFailedNotSyncing() {
        val service = notesService()
        sync(service)
        // A sync state the server cannot read makes its answer unusable.
        rig.folders.updateFolder(root(FolderClass.StickyNote).apply { setExchangeItemsSyncStatus("not a state") })
        // The ServerException passes out through sync(), so the pass ends early here.
        try {
            sync(service)
            fail()
        } catch (e: ServerException) {
        }
        // The folder is left in SYNC_FROM_EXCHANGE_FAIL and not in a syncing state.
        assertEquals(SyncStatus.SYNC_FROM_EXCHANGE_FAIL, root(FolderClass.StickyNote).syncStatus)
    }

    @Test
    fun aFolderSharedWithThisAccountComesAsSharedWithMeUntilRejected() {
        sharedByAnn("Ann's plans")
        // This is a task-type share whose external id names no server folder. The notes service
        // must ignore it.
        CloudSharingAPI(rig.http).createSharedFolder("ANNS-TASKS", ann, listOf(server.userEmailHash), FolderClass.Task.shareType())
        val service = notesService()
        sync(service)
        // single fails if the task share was also imported as a notes folder.
        val shared = rig.folders.getFolders(rig.notebook.id, FolderClass.StickyNote).single { it.name != "Notes" }
        assertEquals("Ann's plans", shared.name)
        assertEquals(SharedStatus.WITH_ME, shared.sharedStatus)
        // The share comes in as shared with this account and not yet accepted.
        assertFalse(shared.isShareAccepted)

        // The rejection goes through the sharing service built for this server, and the next pass
        // then removes the local folder.
        assertTrue(SharingServiceFactory(app, rig.folders, rig.http).serviceFor(server).rejectSharedFolder(shared))
        sync(service)
        assertEquals(listOf("Notes"), rig.folders.getFolders(rig.notebook.id, FolderClass.StickyNote).map { it.name })
    }
    @Test
    fun aShareOfADeletedFolderOrASharingServiceOutOfReachLeavesTheRestOfTheSyncGoing() {
        val service = notesService()
        sync(service)
        sharedByAnn("Ann's plans")
        // The second shared folder is deleted on the server, so its share now names a folder that
        // is gone.
        server.deleteFolder(sharedByAnn("Ann's old plans"))
        items.createItem(root(FolderClass.StickyNote), "Sent anyway", true)
        // The dead share must not stop the pass, so the new local note still reaches the server.
        sync(service)
        assertEquals(listOf("Sent anyway"), notesOnServer())
        val folders = rig.folders.getFolders(rig.notebook.id, FolderClass.StickyNote)
        // Locally only the live share and the root remain.
        assertEquals(listOf("Ann's plans", "Notes"), folders.map { it.name }.sorted())
        assertEquals(SharedStatus.WITH_ME, folders.single { it.name == "Ann's plans" }.sharedStatus)

        // ServerSocket(0) binds a free port and use closes it again, so the url names a port with
        // nothing listening and sharing calls fail to connect.
        System.setProperty("notate.sharing.host", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        items.createItem(root(FolderClass.StickyNote), "Sent while sharing is down", true)
        sync(service)
        // Even so, the pass pushes the new note and the server now holds both.
        assertEquals(listOf("Sent anyway", "Sent while sharing is down"), notesOnServer())
    }
}
