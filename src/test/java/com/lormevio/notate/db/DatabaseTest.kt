/*
 * Runs the app's database and repositories on a real SQLite file under Robolectric. setUp opens
 * notate.s3db through open(), builds the folder, note, task and account repositories on it, joins
 * the first three in SupportItemsStorage, and creates an EWS notebook that most tests create their
 * folders in. tearDown closes whichever database is current. Lists come back as cursors, which
 * ids() turns into row ids in cursor order, so the list checks also check order. The migration
 * test replaces the file and reopens it through open(), so database is reassigned there.
 */
package com.lormevio.notate.db

import android.content.Context
import androidx.room.migration.Migration
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.lormevio.notate.data.storage.db.AppDatabase
import com.lormevio.notate.data.storage.db.migration.Migration_15_16
import com.lormevio.notate.model.FilterDate
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.FolderType
import com.lormevio.notate.model.NBNote
import com.lormevio.notate.model.NBNotebook
import com.lormevio.notate.model.NBSmartFolder
import com.lormevio.notate.model.NBTask
import com.lormevio.notate.model.NotebookType
import com.lormevio.notate.model.SharedStatus
import com.lormevio.notate.model.SortCriteria
import com.lormevio.notate.model.SortDirection
import com.lormevio.notate.model.SortOrder
import com.lormevio.notate.model.TaskStatus
import com.lormevio.notate.model.UniId
import com.solmetro.gd.factories.AndroidLocalDbStorage
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import com.lormevio.notate.model.NotesCursorLoader
import com.lormevio.notate.model.TasksCursorLoader
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import java.util.Date
import com.fenrobex.ews.attachments.FileEwsAttachment
import com.fenrobex.ews.attachments.AttachmentFileProvider
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.valmelix.transformer.wrapper.FileRef
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The database as the app opens it (AndroidLocalDbStorage with the framework SQLite and the
 * migrations) and the repositories over it, joined as the app joins them.
 */
@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The database file path; a field because the migration test deletes and rebuilds the file.
     */
    private lateinit var file: File
    /**
     * Reopened by the migration test; tearDown closes whatever is current.
     */
    private lateinit var database: AppDatabase
    private lateinit var folders: SupportFoldersRepository
    private lateinit var notes: SupportNotesRepository
    private lateinit var tasks: SupportTasksRepository
    private lateinit var items: SupportItemsRepository
    private lateinit var accounts: SupportExchangeAccountRepository
    private var notebookId = 0L

    /**
     * setUp and the migration test share this helper factory and migration set, so the reopened
     * file goes through the same path as the first.
     */
    private fun open(): AppDatabase = AndroidLocalDbStorage(context)
            .openDatabase(file.absolutePath, FrameworkSQLiteOpenHelperFactory(), setOf<Migration>(Migration_15_16()))

    @Before
    fun setUp() {
        file = File(context.filesDir, "notate.s3db")
        database = open()
        folders = SupportFoldersRepository(database)
        notes = SupportNotesRepository(database)
        tasks = SupportTasksRepository(database)
        // Hands each call to the folder, task or note repository; a StickyNote folder yields
        // NBNote items and a Task folder yields NBTask, as the casts below show.
        items = SupportItemsStorage(folders, tasks, notes)
        accounts = SupportExchangeAccountRepository(database)
        // The id comes from createNotebook's return value, and the type is set before insertion so
        // that ewsNotebook later finds this notebook.
        notebookId = accounts.createNotebook(NBNotebook(0L, "user@example.test").apply { type = NotebookType.EWS })
    }

    @After
    fun tearDown() = database.close()

    /**
     * Reads _id from each row in cursor order and closes the cursor; the sequence ends at the
     * first null, which appears once moveToNext returns false.
     */
    private fun Cursor.ids(): List<Long> = use { c -> generateSequence { if (c.moveToNext()) c.getLong(c.getColumnIndexOrThrow("_id")) else null }.toList() }

    @Test
    fun noteIsCreatedReadUpdatedAndDeletedThroughTheItemsRepository() {
        // createFolder returns an id, which is read back into a folder object for createItem.
        val folder = folders.getFolderById(folders.createFolder(notebookId, "Work", FolderClass.StickyNote))
        val created = items.createItem(folder, "Agenda", true) as NBNote
        assertEquals("Agenda", created.name)
        assertEquals(folder.id, created.folderId)
        assertTrue(created.isJustCreated)

        created.body.data = "<html><body>Quarterly <b>review</b></body></html>"
        created.name = "Agenda 2"
        // One update writes both the new body and the new name.
        items.updateItem(created)

        val read = items.getItemById(FolderClass.StickyNote, created.id) as NBNote
        assertEquals("Agenda 2", read.name)
        assertEquals(created.body.data, read.body.data)
        // getAllItem returns a cursor over the folder's items.
        assertEquals(listOf(created.id), items.getAllItem(folder).ids())
        // The list searches the text of the body, not only the name.
        assertEquals(listOf(created.id), notes.getNotes(UniId.fromServerId(folder.id), SortOrder.natural, "review", false).ids())
        // The item leads back to its folder.
        assertEquals(folder.id, items.getFolderByItem(read).id)

        items.deleteItem(read)
        // Deleting through the items repository removes the row, so the note repository no longer
        // finds it.
        assertNull(notes.getNoteById(created.id))
        assertTrue(items.getAllItem(folder).ids().isEmpty())
    }

    @Test
    fun aNoteWithAnEmojiIsSaved() {
        val folder = folders.getFolderById(folders.createFolder(notebookId, "Work", FolderClass.StickyNote))
        val note = items.createItem(folder, "Smile", true) as NBNote
        // A surrogate pair, one character outside the Basic Multilingual Plane, which must come
        // back from the database unchanged.
        note.body.data = "<div>Done \uD83D\uDE00</div>"
        items.updateItem(note)
        assertEquals(note.body.data, (items.getItemById(FolderClass.StickyNote, note.id) as NBNote).body.data)
    }

    @Test
    fun taskIsCreatedReadUpdatedAndDeletedThroughTheItemsRepository() {
        val folder = folders.getFolderById(folders.createFolder(notebookId, "Chores", FolderClass.Task))
        val task = items.createItem(folder, "Water plants", false) as NBTask
        assertEquals("Water plants", task.name)
        assertEquals(TaskStatus.NotStarted, task.taskStatus)

        task.taskStatus = TaskStatus.Completed
        // The update marks the task for sending to Exchange, as the sync status check below shows.
        tasks.updateTaskFromUI(task, true)

        val read = tasks.getTaskById(task.id)
        assertEquals(TaskStatus.Completed, read.taskStatus)
        assertEquals(com.lormevio.notate.model.SyncStatus.SYNCING_TO_EXCHANGE, read.syncStatus)
        // Completed tasks appear in the TASK_COMPLETED view, reached through UniId.from rather
        // than a server id.
        assertEquals(listOf(task.id), tasks.getTasks(UniId.from(FolderType.TASK_COMPLETED), SortOrder.natural, null, false).ids())

        items.deleteItemById(task.id, FolderClass.Task)
        assertNull(tasks.getTaskById(task.id))
    }

    @Test
    fun folderIsCreatedRenamedAndDeletedWithItsItems() {
        val id = folders.createFolder(notebookId, "Projects", FolderClass.StickyNote)
        val folder = folders.getFolderById(id)
        assertEquals("Projects", folder.name)
        assertEquals(FolderClass.StickyNote, folder.folderClass)
        // The folder's id leads back to the notebook it was created in.
        assertEquals(notebookId, accounts.getNotebookByFolderId(id).id)

        folder.name = "Archive"
        folder.sharedStatus = SharedStatus.BY_ME
        folders.updateFolder(folder)
        assertEquals("Archive", folders.getFolderById(id).name)
        assertEquals(SharedStatus.BY_ME, folders.getFolderById(id).sharedStatus)
        // Only the renamed folder is listed for this notebook and class.
        assertEquals(listOf(id), folders.getFolders(notebookId, FolderClass.StickyNote).map { it.id })

        val noteId = notes.createNote(id, "Inside", false, false)
        // Deleting a folder also deletes the notes inside it, as the last check shows.
        folders.deleteFolder(id)
        assertNull(folders.getFolderById(id))
        assertNull(notes.getNoteById(noteId))
    }

    @Test
    fun smartFolderIsSavedReadChangedDeletedAndFiltersTheNotes() {
        val smartFolders = SupportSmartFoldersRepository(database)
        val folderId = folders.createFolder(notebookId, "Home", FolderClass.StickyNote)
        val favourite = notes.createNote(folderId, "Keep", false, false)
        notes.createNote(folderId, "Other", false, false)
        // The favourite flag is stored through updateNote.
        notes.getNoteById(favourite).let { it.isFavorite = true; notes.updateNote(it) }

        // Favourites only, sorted by name ascending, with no date filter.
        smartFolders.saveSmartFolder(NBSmartFolder(FolderClass.StickyNote).apply {
            name = "Favourites"; isFilterFav = true
            sort = SortOrder(SortCriteria.SORT_BY_NAME, SortDirection.ASC); filterDate = FilterDate.NONE
        })
        val saved = smartFolders.getSmartFoldersForUI(FolderClass.StickyNote).single()
        assertEquals("Favourites", saved.name)
        // Smart folders are listed per folder class, and none exist for tasks.
        assertTrue(smartFolders.getSmartFoldersForUI(FolderClass.Task).isEmpty())
        // A smart-folder id lists the notes that pass its filter, so only the favourite comes
        // back.
        assertEquals(listOf(favourite), notes.getNotes(UniId.fromSmartId(saved.id), saved.sort, null, false).ids())

        saved.name = "Starred"
        // Saving an object that already has an id changes its row, as the read by the same id
        // shows.
        smartFolders.saveSmartFolder(saved)
        assertEquals("Starred", smartFolders.getSmartFolderById(saved.id).name)

        smartFolders.deleteSmartFolder(saved.id)
        assertNull(smartFolders.getSmartFolderById(saved.id))
    }

    @Test
    fun listsLeaveTheTrashOutSortAndFollowTheLoaderArguments() {
        val folderId = folders.createFolder(notebookId, "Mixed", FolderClass.StickyNote)
        val b = notes.createNote(folderId, "beta", false, false)
        val a = notes.createNote(folderId, "Alpha", false, false)
        val trashed = notes.createNote(folderId, "gamma", false, false)
        // gamma goes to the trash through setInTrash and updateNote.
        notes.getNoteById(trashed).let { it.setInTrash(true); notes.updateNote(it) }

        val args = Bundle().apply {
            // Sorted by name descending, "beta" comes before "Alpha" whether the comparison is by
            // byte or ignores case, since b follows both A and a.
            putParcelable("SORT_ARG", SortOrder(SortCriteria.SORT_BY_NAME, SortDirection.DESC))
            putParcelable("COMPLEX_FOLDER_ID", UniId.fromServerId(folderId))
        }
        // The loader takes its sort and folder from the bundle and leaves the trashed note out.
        assertEquals(listOf(b, a), NotesCursorLoader(context, notes, args).loadInBackground()!!.ids())
        // The trash view lists only the trashed note; no sort is given.
        assertEquals(listOf(trashed), notes.getNotes(UniId.from(FolderType.NOTES_TRASH), null, null, false).ids())
        // The items repository reads a whole folder for the sync, the trash included.
        assertEquals(listOf(b, a, trashed), items.getAllItem(folders.getFolderById(folderId)).ids())

        val taskFolder = folders.getFolderById(folders.createFolder(notebookId, "Jobs", FolderClass.Task))
        val due = items.createItem(taskFolder, "Today", false) as NBTask
        // A due date of now puts this task in the TASK_TODAY view.
        due.dueDate = Date()
        tasks.updateTask(due)
        items.createItem(taskFolder, "Someday", false)
        // "day" matches both names, so the TASK_TODAY view decides the result; the name sort set
        // above stays in the reused bundle.
        args.putString("FILTER_TEXT", "day")
        args.putParcelable("COMPLEX_FOLDER_ID", UniId.from(FolderType.TASK_TODAY))
        assertEquals(listOf(due.id), TasksCursorLoader(context, tasks, args).loadInBackground()!!.ids())
    }

    @Test
    fun attachmentsAreFoundByEitherIdAndByTheLeadingPartOfTheirType() {
        val attachmentsRepo = SupportAttachmentsRepository(database)
        val noteId = notes.createNote(folders.createFolder(notebookId, "Media", FolderClass.StickyNote), "Trip", false, false)
        // Findable by either "EXT-1" or "LOCAL-1", with an audio MIME type.
        val audio = attachmentsRepo.createAttachment("EXT-1", "memo.m4a", "LOCAL-1", noteId, "", "", "audio/mp4")
        attachmentsRepo.createAttachment("", "report.pdf", "LOCAL-2", noteId, "", "", "application/pdf")

        assertEquals(audio.id, attachmentsRepo.getAttachment("EXT-1", noteId).id)
        assertEquals(audio.id, attachmentsRepo.getAttachment("LOCAL-1", noteId).id)
        // Lookups are scoped to the note: the same id under another note id finds nothing.
        assertNull(attachmentsRepo.getAttachment("LOCAL-1", noteId + 1))
        val note = notes.getNoteById(noteId)
        // AUDIO_TYPE picks out the audio/mp4 attachment and not the PDF.
        assertEquals(listOf("memo.m4a"), attachmentsRepo.getAttachmentsByTypes(note, arrayOf(FileEwsAttachment.Type.AUDIO_TYPE)).map { it.name })
        assertEquals("report.pdf", note.pdfAttachment.name)

        notes.deleteNote(noteId)
        // Deleting the note also removes its attachment rows.
        assertNull(attachmentsRepo.getAttachment("LOCAL-2", noteId))
    }

    @Test
    fun deletingAnAttachmentOrANoteRemovesItsFilesInTheBackground() {
        // A minimal file system rooted at the app's files directory; only the path lookups, the
        // root path and secureFile work, and the rest throw if reached.
        val files = object : IFileSystemRepository {
            override fun getFile(path: String) = FileRef(path)
            // Resolves path under the given file's absolute path.
            override fun getFile(path: String, fileRef: FileRef) = FileRef(fileRef.absolutePath, path)
            override fun getRootAppFilesPath(): String = context.filesDir.absolutePath
            override fun getFileUri(file: FileRef) = throw UnsupportedOperationException()
            override fun getCacheDir() = throw UnsupportedOperationException()
            override fun getFileInputStream(file: FileRef) = throw UnsupportedOperationException()
            override fun getFileOutputStream(photoPath: FileRef) = throw UnsupportedOperationException()
            override fun getRandomAccessFile(file: FileRef, mode: String) = throw UnsupportedOperationException()
            override fun secureFile(file: FileRef) = file
            override fun createTempFileInCache(prefix: String, suffix: String) = throw UnsupportedOperationException()
        }
        // One cleaner serves both repositories.
        val cleaner = FileCleaner(files)
        val notesRepo = SupportNotesRepository(database, cleaner)
        val attachmentsRepo = SupportAttachmentsRepository(database, cleaner)
        val noteId = notesRepo.createNote(folders.createFolder(notebookId, "Files", FolderClass.StickyNote), "Scan", false, false)
        val attachment = attachmentsRepo.createAttachment("", "scan.png", "LOCAL-9", noteId, "", "", "image/png")
        val attachmentFile = AttachmentFileProvider.getFileForAttachment(files, noteId, "LOCAL-9").apply { writeText("png") }
        // The preview sits in the note's directory, which the second half of the test deletes
        // along with the note.
        val preview = AttachmentFileProvider.getFileForPreview(files, noteId).apply { writeText("jpg") }
        // Polls up to 50 times at 100 ms, five seconds in all, and returns once the file is gone;
        // the asserts after it report any failure.
        fun waitUntil(gone: File) { repeat(50) { if (!gone.exists()) return; Thread.sleep(100) } }

        attachmentsRepo.deleteAttachment(attachment)
        waitUntil(attachmentFile)
        assertFalse(attachmentFile.exists())
        // Deleting the attachment removes only its own file, not the rest of the note's directory.
        assertTrue(preview.exists())

        val noteDir = preview.parentFile!!
        notesRepo.deleteNote(noteId)
        waitUntil(noteDir)
        // Deleting the note removes its whole directory, preview included.
        assertFalse(noteDir.exists())
    }

    @Test
    fun exchangeNotebookNeedsFullCredentialsAndTakesItsFoldersAlongWhenDeleted() {
        // The notebook from setUp has no URL, user or password yet.
        assertFalse(accounts.verifyCredentialsSetExist())
        val notebook = accounts.ewsNotebook
        notebook.setExternalUrl("https://localhost/EWS/Exchange.asmx")
        notebook.setExternalUser("user")
        notebook.setExternalPassword("secret")
        accounts.updateNotebook(notebook)
        // With all three set, the check passes.
        assertTrue(accounts.verifyCredentialsSetExist())

        val folderId = folders.createFolder(notebookId, "Tasks", FolderClass.Task)
        val taskId = tasks.createTask(folderId, "Call", false)
        // The task leads back to the notebook through its folder.
        assertEquals(notebookId, accounts.getNotebookByItemId(FolderClass.Task, taskId).id)
        // Deleting the notebook takes its folders and their tasks with it.
        accounts.deleteNotebook(notebook)
        assertNull(accounts.ewsNotebook)
        assertNull(folders.getFolderById(folderId))
        assertNull(tasks.getTaskById(taskId))
    }

    @Test
    fun folderChangesAreAnnouncedToObservers() = runBlocking {
        // UNDISPATCHED runs the async at once up to its first suspension, so collection of the
        // flow has begun before the folder is created.
        val changed = async(start = CoroutineStart.UNDISPATCHED) { folders.changes.first() }
        yield() // lets the flow register its observer
        folders.createFolder(notebookId, "New", FolderClass.Task)
        // The timeout fails the test after 5 s if no change is emitted.
        withTimeout(5000) { changed.await() }
    }

    @Test
    fun migrationFrom15To16AddsTheSmartFolderTableThatRoomExpects() {
        // A version 15 file: every table of today but smart_folder, with one note in it.
        val schema = mutableListOf<String>()
        // Collects the CREATE statements of every current table except smart_folder and the
        // bookkeeping tables of Room, Android and SQLite.
        database.openHelper.readableDatabase.query("SELECT sql FROM sqlite_master WHERE type = 'table' AND name NOT IN ('smart_folder', 'room_master_table', 'android_metadata', 'sqlite_sequence')").use {
            while (it.moveToNext()) schema += it.getString(0)
        }
        // Closed before the file is deleted and rebuilt in the old shape.
        database.close()
        file.delete()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            schema.forEach { db.execSQL(it) }
            db.version = 15
            // One note row with id 7, read back after the migration.
            db.execSQL("INSERT INTO note (note_note_id, note_name, note_created_date, note_lastmod_date, note_just_created, note_is_own, note_in_trash, note_body_hash) VALUES (7, 'Old', '2020-01-01T00:00:00+00:00', '2020-01-01T00:00:00+00:00', 0, 1, 0, '')")
        }

        // A plain helper at version 15 with empty callbacks, so opening the file neither creates
        // nor upgrades anything and the migration runs by hand.
        val helper = FrameworkSQLiteOpenHelperFactory().create(androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(context)
                .name(file.absolutePath).callback(object : androidx.sqlite.db.SupportSQLiteOpenHelper.Callback(15) {
                    override fun onCreate(db: androidx.sqlite.db.SupportSQLiteDatabase) {}
                    override fun onUpgrade(db: androidx.sqlite.db.SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build())
        Migration_15_16().migrate(helper.writableDatabase)
        // Room checks every table of a file it did not create against its schema before use.
        helper.writableDatabase.version = 17
        // Closed so that Room opens the migrated file itself.
        helper.close()

        database = open()
        // The note written at version 15 survives the migration.
        assertEquals("Old", SupportNotesRepository(database).getNoteById(7).name)
        // Saving and listing a smart folder shows that the new table works through Room.
        SupportSmartFoldersRepository(database).saveSmartFolder(NBSmartFolder(FolderClass.Task).apply {
            name = "Due"; sort = SortOrder.natural; filterDate = FilterDate.NONE
        })
        assertFalse(SupportSmartFoldersRepository(database).getSmartFoldersForUI(FolderClass.Task).isEmpty())
    }
}
