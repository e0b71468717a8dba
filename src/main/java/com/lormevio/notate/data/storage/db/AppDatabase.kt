/*
 * Declares the Room database as an abstract RoomDatabase whose eight abstract accessors each
 * return one DAO; callers read and write rows by asking this object for the DAO they need.
 */
package com.lormevio.notate.data.storage.db

import androidx.room.RoomDatabase
import com.lormevio.notate.data.storage.db.dao.AttachmentDao
import com.lormevio.notate.data.storage.db.dao.FolderDao
import com.lormevio.notate.data.storage.db.dao.NoteBodyDao
import com.lormevio.notate.data.storage.db.dao.NoteDao
import com.lormevio.notate.data.storage.db.dao.NotePreviewDao
import com.lormevio.notate.data.storage.db.dao.NotebookDao
import com.lormevio.notate.data.storage.db.dao.SmartFolderDao
import com.lormevio.notate.data.storage.db.dao.TaskDao

/**
 * The app's Room database, schema version 17. Room finds AppDatabase_Impl by name when the
 * database is built.
 */
abstract class AppDatabase : RoomDatabase() {
    /**
     * None of the accessors has a body here; the implementing subclass supplies each DAO instance.
     */
    abstract fun notebookDao(): NotebookDao
    abstract fun folderDao(): FolderDao
    abstract fun smartFolderDao(): SmartFolderDao
    abstract fun noteDao(): NoteDao
    abstract fun taskDao(): TaskDao
    abstract fun noteBodyDao(): NoteBodyDao
    abstract fun notePreviewDao(): NotePreviewDao
    abstract fun attachmentDao(): AttachmentDao
}
