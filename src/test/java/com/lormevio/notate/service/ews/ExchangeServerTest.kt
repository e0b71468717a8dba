/*
 * Exercises, call by call, the IServer that ExchangeServerFactory builds, against a
 * StubExchangeServer with two extra mailboxes. The areas covered are folder listing and hierarchy
 * sync, item create, update, conflict and delete, task fields, item sync states, attachments, name
 * resolution, folder permissions and login failures. Each test gets a fresh ExchangeRig in setUp,
 * closed in tearDown. Local rows are made as sync would leave them, through localFolder and note,
 * so that server calls find server ids on them.
 */
package com.lormevio.notate.service.ews

import android.content.Context
import android.net.Uri
import androidx.room.migration.Migration
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.fenrobex.ews.attachments.FileEwsAttachment
import com.fenrobex.ews.requests.impl.support.EWSId
import com.lormevio.notate.data.storage.db.AppDatabase
import com.lormevio.notate.data.storage.db.migration.Migration_15_16
import com.lormevio.notate.data.storage.http.IronHttpStorage
import com.lormevio.notate.data.storage.policy.DefaultPolicyStorage
import com.lormevio.notate.data.storage.policy.PolicyStorage
import com.lormevio.notate.db.SupportAttachmentsRepository
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportItemsStorage
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.db.SupportTasksRepository
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.NBFolder
import com.lormevio.notate.model.NBNote
import com.lormevio.notate.model.NBNotebook
import com.lormevio.notate.model.NBTask
import com.lormevio.notate.model.NotebookType
import com.lormevio.notate.model.TaskStatus
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.filesystem.ISecureRandomAccessFile
import com.lormevio.notate.repository.notifications.ReminderNotificationsRepository
import com.lormevio.notate.service.ews.sharing.FolderPermissions
import com.lormevio.notate.service.factories.ExchangeServerFactory
import com.lormevio.notate.service.sync.e.ServerAuthException
import com.lormevio.notate.service.sync.e.ServerConflictException
import com.lormevio.notate.service.sync.e.ServerNotFoundException
import com.lormevio.notate.service.sync.i.IServer
import com.lormevio.notate.service.sync.i.IServerFolder
import com.lormevio.notate.service.sync.i.IServerId
import com.solmetro.gd.factories.AndroidLocalDbStorage
import com.valmelix.transformer.wrapper.FileRef
import exchangestub.StubExchangeServer
import kotlinx.coroutines.Dispatchers
import microsoft.exchange.webservices.data.enumeration.ExchangeServerVersion
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Date

/**
 * ExchangeServer as the app builds it (ExchangeServerFactory over the Room repositories and
 * IronHttpStorage's Apache client) against the stand-in Exchange server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class ExchangeServerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var rig: ExchangeRig
    /**
     * These are getters, not copies. rig is rebuilt for each test and rig.exchange can be swapped
     * within a test, so each read sees the current instance.
     */
    private val exchange get() = rig.exchange
    private val database get() = rig.database
    private val folders get() = rig.folders
    private val notes get() = rig.notes
    private val tasks get() = rig.tasks
    private val notebook get() = rig.notebook
    private lateinit var server: IServer

    /**
     * Each call stores one more account in the rig's database, and rig.notebook then refers to it.
     */
    private fun serverFor(user: String, password: String) = rig.serverFor(user, password)

    @Before
    fun setUp() {
        rig = ExchangeRig(context)
        // Name resolution and the permission lookups resolve against these two mailboxes.
        exchange.addMailbox("Ann Lee", "ann@corp.example")
        exchange.addMailbox("Bob Stone", "bob@corp.example")
        server = serverFor("corp\\jdoe", "secret")
    }

    @After
    fun tearDown() {
        rig.close()
    }

    /** A local folder bound to the server folder, as sync leaves it. */
    private fun localFolder(serverFolder: IServerFolder<*>, folderClass: FolderClass): NBFolder {
        // The folder is created, given the server id, persisted with updateFolder and then
        // reloaded. The result therefore reflects what is stored, not only the in-memory changes.
        val folder = folders.getFolderById(folders.createFolder(notebook.id, serverFolder.name, folderClass))
        server.setServerId(folder, serverFolder as IServerId<*>)
        folders.updateFolder(folder)
        return folders.getFolderById(folder.id)
    }

    private fun note(folder: NBFolder, name: String, html: String): NBNote {
        // The note is created through SupportItemsStorage, then its body is set and saved with
        // updateItem.
        val items = SupportItemsStorage(folders, tasks, notes)
        val note = items.createItem(folder, name, true) as NBNote
        note.body.data = html
        items.updateItem(note)
        return note
    }

    @Test
    fun listsTheRootFoldersAndTheFoldersCreatedUnderThem() {
        // getRootFolder returns the folder paired with the server version. The let only repackages
        // the pair so it can be destructured.
        val (notesRoot, version) = server.getRootFolder(FolderClass.StickyNote).let { it.first to it.second }
        assertEquals("Notes", notesRoot.name)
        assertEquals(ExchangeServerVersion.Exchange2016, version)
        val root = localFolder(notesRoot, FolderClass.StickyNote)

        val work = NBFolder(FolderClass.StickyNote).apply { name = "Work" }
        // The folder is created under the root's server id, then renamed and updated using the
        // returned id. The hierarchy sync below must therefore show the later name.
        val id = server.createFolder(work, server.getServerId(root))
        work.name = "Work 2"
        server.setServerId(work, id)
        server.updateFolder(work, false)

        val creates = ArrayList<IServerFolder<*>>()
        // The root has no hierarchy state yet, so every folder under it is reported as a create.
        // The casts only satisfy the generic signature, since the type arguments are erased at run
        // time.
        val state = server.syncFolderHierarchy(root, creates as MutableList<IServerFolder<Any?>>, ArrayList(), ArrayList())
        assertEquals(listOf("Work 2"), creates.map { it.name })
        // parentId is wrapped in EwsIdWrapper so it can be compared with the server id stored on
        // the local root.
        assertTrue(server.equalsServerIds(root, creates[0].parentId.let { EwsIdWrapper(it as EWSId) }))

        // With the returned state stored on root, the next sync starts from it and reports the
        // removal as a delete.
        root.setExchangeHierarchySyncStatus(state)
        server.deleteFolder(id)
        val deletes = ArrayList<IServerId<*>>()
        server.syncFolderHierarchy(root, ArrayList(), ArrayList(), deletes as MutableList<IServerId<Any?>>)
        // Only the f1_id parts are compared, so a difference in change key cannot fail the check.
        assertEquals(listOf((id as IEwsId).id.f1_id), deletes.map { (it as IEwsId).id.f1_id })
        assertFalse(server.isFolderExistsOnServer(work))
    }

    @Test
    fun createsUpdatesAndDeletesANote() {
        val root = localFolder(server.getRootFolder(FolderClass.StickyNote).first, FolderClass.StickyNote)
        val note = note(root, "Agenda", "<p>one</p>")

        // createItemOnServer returns the new server id, and setServerId puts it on the note
        // together with its change key.
        server.setServerId(note, server.createItemOnServer(note, server.getServerId(root)))
        assertEquals(listOf("Agenda"), exchange.subjects(root.externalId))
        // The change key from creation is kept for the conflict check further down.
        val stale = note.externalChangeKey

        note.body.data = "<p>two</p>"
        // The update returns the item's new change key, which is stored on the note so that later
        // calls are based on it.
        server.setServerChangeKey(note, server.updateItemOnServer(note))
        assertNotEquals(stale, note.externalChangeKey)
        val remote = server.getServerItem(note)
        // A freshly fetched item matches the note both in content and in change key.
        assertTrue(server.equalsItems(note, remote))
        assertTrue(server.equalsServerChangeKeys(note, remote))

        // An update based on an old change key is a conflict, not an overwrite.
        server.setServerChangeKey(note, stale)
        note.body.data = "<p>three</p>"
        try {
            server.updateItemOnServer(note)
            fail()
        } catch (e: ServerConflictException) {
        }
        // The refused update left the server body at the second version.
        assertEquals("<p>two</p>", server.getServerItem(note).body)

        // After the delete, the folder lists no subjects.
        server.deleteItemOnServer(server.getServerId(note))
        assertTrue(exchange.subjects(root.externalId).isEmpty())
        try {
            server.getServerItem(note)
            fail()
        } catch (e: ServerNotFoundException) {
        }
        // Deleting what is already gone is no failure.
        server.deleteItemOnServer(server.getServerId(note))
    }

    @Test
    fun taskFieldsGoToTheServerAndComeBack() {
        val root = localFolder(server.getRootFolder(FolderClass.Task).first, FolderClass.Task)
        // Every field that should round-trip is set. The dates are epoch milliseconds, in the
        // order start, complete, reminder, due (1_790…, 1_795…, 1_799…, 1_800…).
        val task = NBTask().apply {
            name = "Report"
            body = "<p>due soon</p>"
            importance = com.lormevio.notate.model.Importance.High
            taskStatus = TaskStatus.Completed
            dueDate = Date(1_800_000_000_000)
            startDate = Date(1_790_000_000_000)
            completeDate = Date(1_795_000_000_000)
            isReminder = true
            reminderDueDate = Date(1_799_000_000_000)
        }
        // The server id and change key returned by creation are stored on the task, and the update
        // below is based on them.
        server.setServerId(task, server.createItemOnServer(task, server.getServerId(root)))

        // A blank task is used so that each asserted field can only have come from the server
        // item.
        val copy = NBTask()
        server.applyServerItemToLocal(copy, server.getServerItem(task))
        assertEquals("Report", copy.name)
        assertEquals("<p>due soon</p>", copy.body)
        assertEquals(com.lormevio.notate.model.Importance.High, copy.importance)
        assertEquals(TaskStatus.Completed, copy.taskStatus)
        assertEquals(task.dueDate, copy.dueDate)
        assertEquals(task.startDate, copy.startDate)
        assertEquals(task.completeDate, copy.completeDate)
        assertTrue(copy.isReminder)
        assertEquals(task.reminderDueDate, copy.reminderDueDate)
        // applyServerItemToLocal also copies the server's change key onto the local task.
        assertEquals(task.externalChangeKey, copy.externalChangeKey)

        // Cleared fields are removed on the server, not left at their old values.
        task.taskStatus = TaskStatus.NotStarted
        task.dueDate = null
        task.isReminder = false
        // The returned change key is stored so that the task matches the server again.
        server.setServerChangeKey(task, server.updateItemOnServer(task))
        // The same copy still holds the old status, due date and reminder. Only a server that
        // really removed them makes these assertions pass, because a missing property would leave
        // the copy's old value in place.
        server.applyServerItemToLocal(copy, server.getServerItem(task))
        assertEquals(TaskStatus.NotStarted, copy.taskStatus)
        assertNull(copy.dueDate)
        assertFalse(copy.isReminder)
    }

    @Test
    fun syncsTheItemsOfAFolderFromItsLastState() {
        val root = localFolder(server.getRootFolder(FolderClass.StickyNote).first, FolderClass.StickyNote)
        val first = note(root, "First", "<p>1</p>")
        val second = note(root, "Second", "<p>2</p>")
        // Each note is created on the server, and its server id, status and change key are written
        // back to the database. getLocalItemFor can then find a note by its server id later.
        for (n in listOf(first, second)) {
            server.setServerId(n, server.createItemOnServer(n, server.getServerId(root)))
            notes.updateNoteSyncStatusAndChangeKey(n)
            notes.updateNote(n)
        }

        // The folder has no items state yet, so both notes come back as creates.
        val initial = server.syncItemHierarchy(root)
        assertEquals(setOf(first.externalId, second.externalId), initial.creates.map { (it as IEwsId).id.f1_id }.toSet())
        assertEquals(FolderClass.StickyNote, initial.creates[0].folderClass)
        // isIncludesLast means this answer holds every change, with nothing further to fetch.
        assertTrue(initial.isIncludesLast)
        // applySyncState saves the state on the folder row, and the assertion reads it back from
        // the database.
        server.applySyncState(root, initial.syncState)
        assertEquals(initial.syncState, folders.getFolderById(root.id).extItemsSyncStatus)

        first.name = "First again"
        server.setServerChangeKey(first, server.updateItemOnServer(first))
        server.deleteItemOnServer(server.getServerId(second))
        // The folder is reloaded so the stored state is used. The answer then holds only the
        // rename and the deletion made since that state.
        val next = server.syncItemHierarchy(folders.getFolderById(root.id))
        assertTrue(next.creates.isEmpty())
        assertEquals(listOf(first.externalId), next.updates.map { (it as IEwsId).id.f1_id })
        assertEquals(listOf(second.externalId), next.deletes.map { (it as IEwsId).id.f1_id })

        // getLocalItemFor maps the server id in the update back to the local row of the first
        // note.
        val local = server.getLocalItemFor(notebook.id, next.updates[0] as IServerId<*>, FolderClass.StickyNote)
        assertEquals(first.id, local.id)
        // The new change key from the rename was set on the first note only in memory and never
        // saved. The stored row therefore holds the older key, which differs from the one in the
        // update.
        assertFalse(server.equalsServerChangeKeys(local, next.updates[0]))
    }

    @Test
    fun pushesAndPullsAnAttachment() {
        val root = localFolder(server.getRootFolder(FolderClass.StickyNote).first, FolderClass.StickyNote)
        val note = note(root, "With file", "<p>see file</p>")
        server.setServerId(note, server.createItemOnServer(note, server.getServerId(root)))
        // This is 70,000 bytes, where byte i is (i*31)%251; for example, i=9 gives 279%251=28. All
        // of it is compared byte for byte after the download.
        val content = ByteArray(70_000) { (it * 31 % 251).toByte() }
        val file = File(context.cacheDir, "report.pdf").apply { writeBytes(content) }
        // The content id ABC-1 and the content type are set here and must come back on download.
        val attachment = SupportAttachmentsRepository(database)
                .createAttachment(null, "report.pdf", "ABC-1", note.id, "", "", "application/pdf")

        // createAttachment returns the item's new change key, which differs from the one stored on
        // the note.
        val changeKey = server.createAttachment(note, FileRef(file), attachment)
        assertNotEquals(note.externalChangeKey, changeKey)
        val listed = server.getAttachmentsForItem(server.getServerItem(note))
        // The listed id equals attachment.externalId, so createAttachment stored the server's
        // attachment id on the row it was given.
        assertEquals(listOf(attachment.externalId), listed.map { it.attachmentId })
        assertEquals("report.pdf", listed[0].name)

        val pulled = File(context.cacheDir, "pulled")
        val received = FileEwsAttachment().apply { attachmentId = listed[0].attachmentId }
        // getAttachment returns true and writes the content to the pulled file. It also fills in
        // the content type and content id on received.
        assertTrue(server.getAttachment(received, FileRef(pulled), listed[0]))
        assertArrayEquals(content, pulled.readBytes())
        assertEquals("application/pdf", received.contentType)
        assertEquals("ABC-1", received.contentId)

        // Deleting returns a non-null result. After it the item lists no attachments, and fetching
        // the removed id returns false.
        assertTrue(server.deleteAttachment(listed[0]) != null)
        assertTrue(server.getAttachmentsForItem(server.getServerItem(note)).isEmpty())
        assertFalse(server.getAttachment(received, FileRef(pulled), listed[0]))
    }

    @Test
    fun anAttachmentNameWithAnAmpersandComesBackWhole() {
        val root = localFolder(server.getRootFolder(FolderClass.StickyNote).first, FolderClass.StickyNote)
        val note = note(root, "Q and A", "<p>see file</p>")
        server.setServerId(note, server.createItemOnServer(note, server.getServerId(root)))
        val file = File(context.cacheDir, "qa.pdf").apply { writeBytes(ByteArray(100) { it.toByte() }) }
        // The name contains an ampersand, which must survive the XML of the requests and
        // responses. received.name has to match it exactly.
        val attachment = SupportAttachmentsRepository(database)
                .createAttachment(null, "Q&A.pdf", "QA-1", note.id, "", "", "application/pdf")
        server.createAttachment(note, FileRef(file), attachment)

        val listed = server.getAttachmentsForItem(server.getServerItem(note)).single()
        val received = FileEwsAttachment().apply { attachmentId = listed.attachmentId }
        assertTrue(server.getAttachment(received, FileRef(File(context.cacheDir, "pulled")), listed))
        assertEquals("Q&A.pdf", received.name)
    }

    @Test
    fun resolvesNamesAndFindsANewContact() {
        // The search term matches only one of the two added mailboxes, and the results are mapped
        // to their addresses.
        assertEquals(listOf("ann@corp.example"), server.searchContacts("ann").map { it.userEmail })
        assertTrue(server.searchContacts("nobody").isEmpty())

        // A contact is created from an anonymous model giving a display name and an address. The
        // search below must then find it by that address.
        assertTrue(server.createContact(object : com.calvirel.ews_requests.create_contact.interfaces.ICreateContactModel {
            override fun getDisplayName() = "Carol King"
            override fun getEmail() = "carol@partner.example"
        }))
        assertEquals(listOf("carol@partner.example"), server.searchContacts("carol").map { it.userEmail })
    }

    @Test
    fun setsAndReadsFolderPermissions() {
        val root = localFolder(server.getRootFolder(FolderClass.StickyNote).first, FolderClass.StickyNote)
        // A new folder starts with no permission entries.
        assertTrue(server.getFolderPermissions(root).isEmpty())

        // The display names passed here differ from the mailbox names. The entries read back carry
        // the names given in setUp, together with the same addresses.
        assertTrue(server.updateFolderPermissions(listOf(FolderPermissions("Ann", "ann@corp.example"),
                FolderPermissions("Bob", "bob@corp.example")), root))
        assertEquals(listOf(FolderPermissions("Ann Lee", "ann@corp.example"), FolderPermissions("Bob Stone", "bob@corp.example")),
                server.getFolderPermissions(root))

        // Updating with a single entry replaces the list, so the other entry is removed.
        assertTrue(server.updateFolderPermissions(listOf(FolderPermissions("Bob", "bob@corp.example")), root))
        assertEquals(listOf("bob@corp.example"), server.getFolderPermissions(root).map { it.userEmail })
    }

    @Test
    fun aWrongPasswordIsAnAuthFailureWithNtlmAndBasic() {
        try {
            // A wrong password under NTLM fails on the first server call with ServerAuthException.
            serverFor("corp\\jdoe", "wrong").getRootFolder(FolderClass.StickyNote)
            fail()
        } catch (e: ServerAuthException) {
        }

        // The NTLM server is stopped here because rig.close() stops only the instance current at
        // that time.
        exchange.stop()
        // The replacement server uses BASIC login. serverFor reads its url, so the accounts made
        // below point at it.
        rig.exchange = StubExchangeServer("jdoe", "corp", "secret", StubExchangeServer.Auth.BASIC).start()
        assertEquals("Notes", serverFor("corp\\jdoe", "secret").getRootFolder(FolderClass.StickyNote).first.name)
        try {
            // The user is given in the slash form. A wrong password must still end as an auth
            // failure and not as another error.
            serverFor("corp/jdoe", "wrong").getRootFolder(FolderClass.StickyNote)
            fail()
        } catch (e: ServerAuthException) {
        }
    }
}
