/*
 * Defines the Room database for notebooks, folders, smart folders, notes, note previews, note
 * bodies, tasks and attachments. Room asks createOpenHelper for a SupportSQLiteOpenHelper. Its
 * RoomOpenHelper callback builds the eight tables on a new file, drops them on a destructive
 * migration, checks every table's shape against a fixed expectation, and hands the opened
 * connection to the base class. createInvalidationTracker registers the same tables so observers
 * hear of writes, and clearAllTables empties them in one transaction. Eight getters each build one
 * DAO bound to this database on first use and cache it. The table names must agree across every
 * one of these places.
 */
package com.lormevio.notate.data.storage.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lormevio.notate.data.storage.db.dao.AttachmentDao;
import com.lormevio.notate.data.storage.db.dao.AttachmentDao_Impl;
import com.lormevio.notate.data.storage.db.dao.FolderDao;
import com.lormevio.notate.data.storage.db.dao.FolderDao_Impl;
import com.lormevio.notate.data.storage.db.dao.NoteBodyDao;
import com.lormevio.notate.data.storage.db.dao.NoteBodyDao_Impl;
import com.lormevio.notate.data.storage.db.dao.NoteDao;
import com.lormevio.notate.data.storage.db.dao.NoteDao_Impl;
import com.lormevio.notate.data.storage.db.dao.NotePreviewDao;
import com.lormevio.notate.data.storage.db.dao.NotePreviewDao_Impl;
import com.lormevio.notate.data.storage.db.dao.NotebookDao;
import com.lormevio.notate.data.storage.db.dao.NotebookDao_Impl;
import com.lormevio.notate.data.storage.db.dao.SmartFolderDao;
import com.lormevio.notate.data.storage.db.dao.SmartFolderDao_Impl;
import com.lormevio.notate.data.storage.db.dao.TaskDao;
import com.lormevio.notate.data.storage.db.dao.TaskDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Extends AppDatabase and implements the DAO getters it declares. The other overrides are hooks
 * that the Room base class calls while it opens, tracks and clears the database. The base class
 * passes in the DatabaseConfiguration that createOpenHelper reads, so this class never builds its
 * own configuration.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cached DAO, null until notebookDao first runs and never reset afterwards. It is volatile so
  // the unlocked null check in the getter sees a fully built instance even when another thread
  // assigned it inside the synchronized block. The seven fields below follow the same rule, each
  // with its own getter.
  private volatile NotebookDao _notebookDao;

  private volatile FolderDao _folderDao;

  private volatile SmartFolderDao _smartFolderDao;

  private volatile NoteDao _noteDao;

  private volatile TaskDao _taskDao;

  private volatile NoteBodyDao _noteBodyDao;

  private volatile NotePreviewDao _notePreviewDao;

  private volatile AttachmentDao _attachmentDao;

  // Called by the Room base class while it initialises, to build the helper that owns the SQLite
  // file. Nothing is opened here. The RoomOpenHelper callback acts only when a readable or
  // writable database is first requested, and at that point it chooses between creating, migrating
  // or simply opening the file.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 17 given to the Delegate is the schema version, which RoomOpenHelper compares with the
    // version stored in the file to pick creation, migration or a plain open. The two strings
    // after the delegate are the identity hash and the legacy hash, which it checks against
    // room_master_table. Any change to the tables below needs a new version and a matching new
    // hash, or files already on a device fail that check.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(17) {
      // Runs on a brand-new file and again right after dropAllTables during a destructive
      // migration. IF NOT EXISTS makes a repeat run leave existing tables and rows alone. Every
      // statement must match its map in onValidateSchema exactly: the same column names and
      // declared types, NOT NULL on exactly the columns marked true there, and the AUTOINCREMENT
      // key as the only primary key column.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The dates, name, both sync statuses, type and server_version are NOT NULL, so an insert
        // that leaves any of them NULL fails with a constraint error. The external connection
        // columns may stay NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notebook` (`notebook_notebook_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notebook_external_password` TEXT, `notebook_external_url` TEXT, `notebook_external_user` TEXT, `notebook_created_date` TEXT NOT NULL, `notebook_lastmod_date` TEXT NOT NULL, `notebook_name` TEXT NOT NULL, `notebook_sync_status` INTEGER NOT NULL, `notebook_type` INTEGER NOT NULL, `notebook_external_email` TEXT, `notebook_tasks_sync_status` INTEGER NOT NULL, `server_version` TEXT NOT NULL)");
        // A folder refers to its notebook and its parent folder only through plain INTEGER
        // columns. No FOREIGN KEY clause is declared, so SQLite neither rejects nor cascades when
        // a referenced notebook or folder row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `folder` (`folder_folder_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_parent_folder_id` INTEGER, `folder_external_hierarchy_sync_status` TEXT, `folder_external_items_sync_status` TEXT, `folder_notebook_id` INTEGER NOT NULL, `folder_name` TEXT NOT NULL, `folder_created_date` TEXT NOT NULL, `folder_lastmod_date` TEXT NOT NULL, `folder_external_id` TEXT, `folder_external_change_key` TEXT, `folder_just_created` INTEGER NOT NULL, `folder_sync_status` INTEGER, `folder_sync_status_before_lock` INTEGER, `folder_is_user_call_update` INTEGER NOT NULL, `folder_shared` INTEGER NOT NULL, `folder_share_accepted` INTEGER NOT NULL, `_share_owner` TEXT, `folder_class` INTEGER NOT NULL, `folder_cloudsync_id` INTEGER, `folder_cloudsync_change_key` TEXT, `folder_cloudsync_hierarchy_sync_status` TEXT, `folder_cloudsync_items_sync_status` TEXT)");
        // Each smart-folder filter is its own INTEGER NOT NULL column, so every insert must give
        // every flag a value. Only smart_folder_filter_text and smart_folder_filter_folder may be
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `smart_folder` (`smart_folder_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `smart_folder_name` TEXT NOT NULL, `smart_folder_sort_type` INTEGER NOT NULL, `smart_folder_filter_text` TEXT, `smart_folder_filter_audio` INTEGER NOT NULL, `smart_folder_filter_image` INTEGER NOT NULL, `smart_folder_filter_video` INTEGER NOT NULL, `smart_folder_filter_document` INTEGER NOT NULL, `smart_folder_filter_pdf_document` INTEGER NOT NULL, `smart_folder_filter_fav` INTEGER NOT NULL, `smart_folder_filter_shared_by_me` INTEGER NOT NULL, `smart_folder_filter_share_with_me` INTEGER NOT NULL, `smart_folder_sort_direction` INTEGER NOT NULL, `smart_folder_filter_date` INTEGER NOT NULL, `smart_folder_filter_date_range` INTEGER NOT NULL, `smart_folder_filter_completed` INTEGER NOT NULL, `smart_folder_filter_incompleted` INTEGER NOT NULL, `smart_folder_filter_high_priority` INTEGER NOT NULL, `smart_folder_filter_normal_priority` INTEGER NOT NULL, `smart_folder_filter_low_priority` INTEGER NOT NULL, `smart_folder_filter_with_reminder` INTEGER NOT NULL, `smart_folder_filter_without_reminder` INTEGER NOT NULL, `smart_folder_filter_folder` INTEGER, `smart_folder_class` INTEGER NOT NULL)");
        // A note points to its body, preview and folder through nullable INTEGER ids, while
        // notebody, notepreview and attachment rows carry the note id in the other direction. Both
        // directions are plain values with no constraints, so the DAO callers keep them
        // consistent. note_body_hash is NOT NULL and must be set on every insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `note` (`note_note_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `note_is_favorite` INTEGER, `note_location_lat` REAL, `note_location_lon` REAL, `note_location_name` TEXT, `note_note_body_id` INTEGER, `note_folder_id` INTEGER, `note_note_preview_id` INTEGER, `note_name` TEXT, `note_created_date` TEXT NOT NULL, `note_lastmod_date` TEXT NOT NULL, `note_external_id` TEXT, `note_external_change_key` TEXT, `note_just_created` INTEGER NOT NULL, `note_sync_status` INTEGER, `note_sync_status_before_lock` INTEGER, `note_is_own` INTEGER NOT NULL, `note_in_trash` INTEGER NOT NULL, `note_prev_ext_folder_id` TEXT, `note_cloudsync_id` INTEGER, `note_cloudsync_change_key` TEXT, `note_custom_json` TEXT, `note_internal_id` TEXT, `note_body_hash` TEXT NOT NULL)");
        // Every column except the key is nullable, so a preview row can be stored before its note
        // id or path is known.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notepreview` (`notepreview_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notepreview_path` TEXT, `notepreview_created_date` TEXT, `notepreview_note_id` INTEGER)");
        // notebody_data is the only BLOB column in the schema, and notebody_type is the only NOT
        // NULL column apart from the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notebody` (`notebody_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notebody_data` BLOB, `notebody_plain_text` TEXT, `notebody_type` INTEGER NOT NULL, `notebody_note_id` INTEGER, `notebody_descriptions` TEXT)");
        // task_due_date_sorted is NOT NULL even though task_due_date may be NULL, so a task
        // without a due date still needs a value stored in the sorted column. task_reccurence is
        // also NOT NULL, while all of its detail columns may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `task` (`task_task_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `task_body` TEXT, `task_plain_text` TEXT, `task_folder_id` INTEGER, `task_importance` INTEGER NOT NULL, `task_task_status` INTEGER NOT NULL, `task_due_date` TEXT, `task_due_date_sorted` TEXT NOT NULL, `task_start_date` TEXT, `task_complete_date` TEXT, `task_is_reminder_set` INTEGER NOT NULL, `task_reminder_due_date` TEXT, `task_name` TEXT, `task_created_date` TEXT NOT NULL, `task_lastmod_date` TEXT NOT NULL, `task_external_id` TEXT, `task_external_change_key` TEXT, `task_just_created` INTEGER NOT NULL, `task_sync_status` INTEGER, `task_sync_status_before_lock` INTEGER, `task_in_trash` INTEGER NOT NULL, `task_prev_ext_folder_id` TEXT, `task_order_id` INTEGER, `task_internal_id` TEXT, `task_custom_json` TEXT, `task_is_own` INTEGER NOT NULL, `task_reccurence` INTEGER NOT NULL, `task_reccurence_interval` INTEGER, `task_reccurence_days_of_week` TEXT, `task_reccurence_day_of_month` INTEGER, `task_reccurence_day_of_week_index` INTEGER, `task_reccurence_month` INTEGER, `task_reccurence_start_date` TEXT, `task_reccurence_end_date` TEXT, `task_cloudsync_id` INTEGER, `task_cloudsync_change_key` TEXT)");
        // Every attachment column except the key is nullable. attachment_note_id links an
        // attachment to a note only by value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `attachment` (`attachment_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `attachment_internal_id` TEXT, `attachment_external_id` TEXT, `attachment_name` TEXT, `attachment_description` TEXT, `attachment_location` TEXT, `attachment_type` TEXT, `attachment_note_id` INTEGER)");
        // Room's bookkeeping table. It is not one of the entity tables, so dropAllTables,
        // clearAllTables and the invalidation tracker all leave it out.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores this schema's identity hash, which RoomOpenHelper reads back on later opens and
        // compares with the hash passed to its constructor. INSERT OR REPLACE keeps a single row
        // for this id when createAllTables runs again after a destructive drop.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2b6b3191aa2e450cb7bba0801826751e')");
      }

      // Used when no migration path exists and the configuration allows a destructive fallback.
      // Every entity table is dropped, so all rows are lost, and RoomOpenHelper then rebuilds the
      // tables with createAllTables. room_master_table is not dropped here; createAllTables
      // rewrites its hash row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `notebook`");
        _db.execSQL("DROP TABLE IF EXISTS `folder`");
        _db.execSQL("DROP TABLE IF EXISTS `smart_folder`");
        _db.execSQL("DROP TABLE IF EXISTS `note`");
        _db.execSQL("DROP TABLE IF EXISTS `notepreview`");
        _db.execSQL("DROP TABLE IF EXISTS `notebody`");
        _db.execSQL("DROP TABLE IF EXISTS `task`");
        _db.execSQL("DROP TABLE IF EXISTS `attachment`");
        // mCallbacks holds the RoomDatabase.Callback objects registered through the builder and is
        // null when none were added. After the drops, each callback is told about the destructive
        // migration in the order it was registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file and only forwards to the registered callbacks.
      // Seed data therefore has to come from a callback's onCreate, where all eight tables already
      // exist.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // The order matters. The base class first keeps this connection in mDatabase, then the
      // invalidation tracker sets up its change tracking on that same connection, and only then
      // are callbacks told the database is open, so any writes they make are already observed.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step. It removes triggers whose names mark them as Room FTS
      // content-sync triggers, so the migrations start from tables without them.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing to do after migrating. RoomOpenHelper still validates the migrated tables with
      // onValidateSchema and then updates the stored identity hash.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table and compares it with the live table. Tables
      // are checked in a fixed order, and the first mismatch ends the check with a failed result
      // that holds both descriptions. RoomOpenHelper turns a failed result into an exception, so a
      // migration that leaves even one wrong column stops the open. Success is returned only after
      // all eight tables match.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The initial capacity equals the twelve columns below. Each TableInfo.Column takes the
        // name, the declared type, whether the column is NOT NULL, its primary-key position (1 for
        // the key, 0 otherwise), no default, and an entity-origin marker. For example,
        // notebook_name is TEXT NOT NULL in createAllTables, so it is listed as TEXT with true. A
        // migration that created it without NOT NULL would fail here.
        final HashMap<String, TableInfo.Column> _columnsNotebook = new HashMap<String, TableInfo.Column>(12);
        _columnsNotebook.put("notebook_notebook_id", new TableInfo.Column("notebook_notebook_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotebook.put("notebook_external_password", new TableInfo.Column("notebook_external_password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotebook.put("notebook_external_url", new TableInfo.Column("notebook_external_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotebook.put("notebook_external_user", new TableInfo.Column("notebook_external_user", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotebook.put("notebook_created_date", new TableInfo.Column("notebook_created_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotebook.put("notebook_lastmod_date", new TableInfo.Column("notebook_lastmod_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotebook.put("notebook_name", new TableInfo.Column("notebook_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotebook.put("notebook_sync_status", new TableInfo.Column("notebook_sync_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotebook.put("notebook_type", new TableInfo.Column("notebook_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotebook.put("notebook_external_email", new TableInfo.Column("notebook_external_email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotebook.put("notebook_tasks_sync_status", new TableInfo.Column("notebook_tasks_sync_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // TableInfo compares columns by name, so this key, the column name inside the entry and
        // the CREATE statement must all use exactly this spelling.
        _columnsNotebook.put("server_version", new TableInfo.Column("server_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty because the CREATE statements declare no foreign keys and no
        // indexes. Adding an index in a migration without listing it here makes the comparison
        // fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotebook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotebook = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotebook = new TableInfo("notebook", _columnsNotebook, _foreignKeysNotebook, _indicesNotebook);
        final TableInfo _existingNotebook = TableInfo.read(_db, "notebook");
        // Columns are matched by name, so their order in the file does not matter. An extra
        // column, a missing one, or a changed affinity, nullability or key position does cause a
        // mismatch.
        if (! _infoNotebook.equals(_existingNotebook)) {
          // The message names the table and the model class it maps to, followed by the expected
          // and found descriptions, and becomes the text of the failure RoomOpenHelper reports.
          return new RoomOpenHelper.ValidationResult(false, "notebook(com.lormevio.notate.data.storage.db.model.Notebook).\n"
                  + " Expected:\n" + _infoNotebook + "\n"
                  + " Found:\n" + _existingNotebook);
        }
        // Twenty-two columns, matching the folder CREATE statement. folder_sync_status and
        // folder_sync_status_before_lock are nullable INTEGERs in both places, while
        // notebook_sync_status in the notebook table is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsFolder = new HashMap<String, TableInfo.Column>(22);
        _columnsFolder.put("folder_folder_id", new TableInfo.Column("folder_folder_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("folder_parent_folder_id", new TableInfo.Column("folder_parent_folder_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("folder_external_hierarchy_sync_status", new TableInfo.Column("folder_external_hierarchy_sync_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("folder_external_items_sync_status", new TableInfo.Column("folder_external_items_sync_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("folder_notebook_id", new TableInfo.Column("folder_notebook_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("folder_name", new TableInfo.Column("folder_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("folder_created_date", new TableInfo.Column("folder_created_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("folder_lastmod_date", new TableInfo.Column("folder_lastmod_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("folder_external_id", new TableInfo.Column("folder_external_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("folder_external_change_key", new TableInfo.Column("folder_external_change_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("folder_just_created", new TableInfo.Column("folder_just_created", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("folder_sync_status", new TableInfo.Column("folder_sync_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("folder_sync_status_before_lock", new TableInfo.Column("folder_sync_status_before_lock", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("folder_is_user_call_update", new TableInfo.Column("folder_is_user_call_update", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("folder_shared", new TableInfo.Column("folder_shared", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("folder_share_accepted", new TableInfo.Column("folder_share_accepted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // _share_owner has the same spelling as in the folder CREATE statement. Renaming it in
        // only one of the two places breaks validation.
        _columnsFolder.put("_share_owner", new TableInfo.Column("_share_owner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("folder_class", new TableInfo.Column("folder_class", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("folder_cloudsync_id", new TableInfo.Column("folder_cloudsync_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("folder_cloudsync_change_key", new TableInfo.Column("folder_cloudsync_change_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("folder_cloudsync_hierarchy_sync_status", new TableInfo.Column("folder_cloudsync_hierarchy_sync_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("folder_cloudsync_items_sync_status", new TableInfo.Column("folder_cloudsync_items_sync_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFolder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFolder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFolder = new TableInfo("folder", _columnsFolder, _foreignKeysFolder, _indicesFolder);
        final TableInfo _existingFolder = TableInfo.read(_db, "folder");
        if (! _infoFolder.equals(_existingFolder)) {
          return new RoomOpenHelper.ValidationResult(false, "folder(com.lormevio.notate.data.storage.db.model.Folder).\n"
                  + " Expected:\n" + _infoFolder + "\n"
                  + " Found:\n" + _existingFolder);
        }
        // Twenty-four columns. Every filter flag is INTEGER NOT NULL except
        // smart_folder_filter_folder, and smart_folder_filter_text is the only nullable TEXT
        // column.
        final HashMap<String, TableInfo.Column> _columnsSmartFolder = new HashMap<String, TableInfo.Column>(24);
        _columnsSmartFolder.put("smart_folder_id", new TableInfo.Column("smart_folder_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_name", new TableInfo.Column("smart_folder_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_sort_type", new TableInfo.Column("smart_folder_sort_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_filter_text", new TableInfo.Column("smart_folder_filter_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_filter_audio", new TableInfo.Column("smart_folder_filter_audio", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_filter_image", new TableInfo.Column("smart_folder_filter_image", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_filter_video", new TableInfo.Column("smart_folder_filter_video", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_filter_document", new TableInfo.Column("smart_folder_filter_document", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_filter_pdf_document", new TableInfo.Column("smart_folder_filter_pdf_document", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_filter_fav", new TableInfo.Column("smart_folder_filter_fav", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_filter_shared_by_me", new TableInfo.Column("smart_folder_filter_shared_by_me", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_filter_share_with_me", new TableInfo.Column("smart_folder_filter_share_with_me", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_sort_direction", new TableInfo.Column("smart_folder_sort_direction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_filter_date", new TableInfo.Column("smart_folder_filter_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_filter_date_range", new TableInfo.Column("smart_folder_filter_date_range", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_filter_completed", new TableInfo.Column("smart_folder_filter_completed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_filter_incompleted", new TableInfo.Column("smart_folder_filter_incompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_filter_high_priority", new TableInfo.Column("smart_folder_filter_high_priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_filter_normal_priority", new TableInfo.Column("smart_folder_filter_normal_priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_filter_low_priority", new TableInfo.Column("smart_folder_filter_low_priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_filter_with_reminder", new TableInfo.Column("smart_folder_filter_with_reminder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_filter_without_reminder", new TableInfo.Column("smart_folder_filter_without_reminder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_filter_folder", new TableInfo.Column("smart_folder_filter_folder", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartFolder.put("smart_folder_class", new TableInfo.Column("smart_folder_class", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSmartFolder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSmartFolder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSmartFolder = new TableInfo("smart_folder", _columnsSmartFolder, _foreignKeysSmartFolder, _indicesSmartFolder);
        final TableInfo _existingSmartFolder = TableInfo.read(_db, "smart_folder");
        if (! _infoSmartFolder.equals(_existingSmartFolder)) {
          return new RoomOpenHelper.ValidationResult(false, "smart_folder(com.lormevio.notate.data.storage.db.model.SmartFolder).\n"
                  + " Expected:\n" + _infoSmartFolder + "\n"
                  + " Found:\n" + _existingSmartFolder);
        }
        // Twenty-four columns. The REAL location columns and note_is_favorite are nullable here
        // and in the CREATE statement. Making any of them NOT NULL in only one place fails the
        // check.
        final HashMap<String, TableInfo.Column> _columnsNote = new HashMap<String, TableInfo.Column>(24);
        _columnsNote.put("note_note_id", new TableInfo.Column("note_note_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_is_favorite", new TableInfo.Column("note_is_favorite", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_location_lat", new TableInfo.Column("note_location_lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_location_lon", new TableInfo.Column("note_location_lon", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_location_name", new TableInfo.Column("note_location_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_note_body_id", new TableInfo.Column("note_note_body_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_folder_id", new TableInfo.Column("note_folder_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_note_preview_id", new TableInfo.Column("note_note_preview_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_name", new TableInfo.Column("note_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_created_date", new TableInfo.Column("note_created_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_lastmod_date", new TableInfo.Column("note_lastmod_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_external_id", new TableInfo.Column("note_external_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_external_change_key", new TableInfo.Column("note_external_change_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_just_created", new TableInfo.Column("note_just_created", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_sync_status", new TableInfo.Column("note_sync_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_sync_status_before_lock", new TableInfo.Column("note_sync_status_before_lock", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_is_own", new TableInfo.Column("note_is_own", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_in_trash", new TableInfo.Column("note_in_trash", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_prev_ext_folder_id", new TableInfo.Column("note_prev_ext_folder_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_cloudsync_id", new TableInfo.Column("note_cloudsync_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_cloudsync_change_key", new TableInfo.Column("note_cloudsync_change_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_custom_json", new TableInfo.Column("note_custom_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_internal_id", new TableInfo.Column("note_internal_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Apart from the two dates, note_body_hash is the only NOT NULL TEXT column in note. A
        // migration that adds this column to existing rows must therefore give it a value.
        _columnsNote.put("note_body_hash", new TableInfo.Column("note_body_hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNote = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNote = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNote = new TableInfo("note", _columnsNote, _foreignKeysNote, _indicesNote);
        final TableInfo _existingNote = TableInfo.read(_db, "note");
        if (! _infoNote.equals(_existingNote)) {
          return new RoomOpenHelper.ValidationResult(false, "note(com.lormevio.notate.data.storage.db.model.Note).\n"
                  + " Expected:\n" + _infoNote + "\n"
                  + " Found:\n" + _existingNote);
        }
        // Four columns, all nullable except the key, matching the notepreview CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsNotePreview = new HashMap<String, TableInfo.Column>(4);
        _columnsNotePreview.put("notepreview_id", new TableInfo.Column("notepreview_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotePreview.put("notepreview_path", new TableInfo.Column("notepreview_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotePreview.put("notepreview_created_date", new TableInfo.Column("notepreview_created_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotePreview.put("notepreview_note_id", new TableInfo.Column("notepreview_note_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotePreview = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotePreview = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotePreview = new TableInfo("notepreview", _columnsNotePreview, _foreignKeysNotePreview, _indicesNotePreview);
        final TableInfo _existingNotePreview = TableInfo.read(_db, "notepreview");
        if (! _infoNotePreview.equals(_existingNotePreview)) {
          return new RoomOpenHelper.ValidationResult(false, "notepreview(com.lormevio.notate.data.storage.db.model.NotePreview).\n"
                  + " Expected:\n" + _infoNotePreview + "\n"
                  + " Found:\n" + _existingNotePreview);
        }
        // Six columns. The BLOB type of notebody_data has to match the CREATE statement exactly,
        // since TableInfo compares type affinity.
        final HashMap<String, TableInfo.Column> _columnsNoteBody = new HashMap<String, TableInfo.Column>(6);
        _columnsNoteBody.put("notebody_id", new TableInfo.Column("notebody_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteBody.put("notebody_data", new TableInfo.Column("notebody_data", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteBody.put("notebody_plain_text", new TableInfo.Column("notebody_plain_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteBody.put("notebody_type", new TableInfo.Column("notebody_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteBody.put("notebody_note_id", new TableInfo.Column("notebody_note_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteBody.put("notebody_descriptions", new TableInfo.Column("notebody_descriptions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNoteBody = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNoteBody = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNoteBody = new TableInfo("notebody", _columnsNoteBody, _foreignKeysNoteBody, _indicesNoteBody);
        final TableInfo _existingNoteBody = TableInfo.read(_db, "notebody");
        if (! _infoNoteBody.equals(_existingNoteBody)) {
          return new RoomOpenHelper.ValidationResult(false, "notebody(com.lormevio.notate.data.storage.db.model.NoteBody).\n"
                  + " Expected:\n" + _infoNoteBody + "\n"
                  + " Found:\n" + _existingNoteBody);
        }
        // Thirty-six columns, the largest table. The nullability here must mirror the CREATE
        // statement column by column, including the NOT NULL on task_due_date_sorted and
        // task_reccurence.
        final HashMap<String, TableInfo.Column> _columnsTask = new HashMap<String, TableInfo.Column>(36);
        _columnsTask.put("task_task_id", new TableInfo.Column("task_task_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_body", new TableInfo.Column("task_body", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_plain_text", new TableInfo.Column("task_plain_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_folder_id", new TableInfo.Column("task_folder_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_importance", new TableInfo.Column("task_importance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_task_status", new TableInfo.Column("task_task_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_due_date", new TableInfo.Column("task_due_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_due_date_sorted", new TableInfo.Column("task_due_date_sorted", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_start_date", new TableInfo.Column("task_start_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_complete_date", new TableInfo.Column("task_complete_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_is_reminder_set", new TableInfo.Column("task_is_reminder_set", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_reminder_due_date", new TableInfo.Column("task_reminder_due_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_name", new TableInfo.Column("task_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_created_date", new TableInfo.Column("task_created_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_lastmod_date", new TableInfo.Column("task_lastmod_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_external_id", new TableInfo.Column("task_external_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_external_change_key", new TableInfo.Column("task_external_change_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_just_created", new TableInfo.Column("task_just_created", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_sync_status", new TableInfo.Column("task_sync_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_sync_status_before_lock", new TableInfo.Column("task_sync_status_before_lock", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_in_trash", new TableInfo.Column("task_in_trash", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_prev_ext_folder_id", new TableInfo.Column("task_prev_ext_folder_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_order_id", new TableInfo.Column("task_order_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_internal_id", new TableInfo.Column("task_internal_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_custom_json", new TableInfo.Column("task_custom_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_is_own", new TableInfo.Column("task_is_own", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_reccurence", new TableInfo.Column("task_reccurence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_reccurence_interval", new TableInfo.Column("task_reccurence_interval", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_reccurence_days_of_week", new TableInfo.Column("task_reccurence_days_of_week", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_reccurence_day_of_month", new TableInfo.Column("task_reccurence_day_of_month", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_reccurence_day_of_week_index", new TableInfo.Column("task_reccurence_day_of_week_index", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_reccurence_month", new TableInfo.Column("task_reccurence_month", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_reccurence_start_date", new TableInfo.Column("task_reccurence_start_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_reccurence_end_date", new TableInfo.Column("task_reccurence_end_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_cloudsync_id", new TableInfo.Column("task_cloudsync_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_cloudsync_change_key", new TableInfo.Column("task_cloudsync_change_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTask = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTask = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTask = new TableInfo("task", _columnsTask, _foreignKeysTask, _indicesTask);
        final TableInfo _existingTask = TableInfo.read(_db, "task");
        if (! _infoTask.equals(_existingTask)) {
          return new RoomOpenHelper.ValidationResult(false, "task(com.lormevio.notate.data.storage.db.model.Task).\n"
                  + " Expected:\n" + _infoTask + "\n"
                  + " Found:\n" + _existingTask);
        }
        // Eight columns, all nullable except the key, matching the attachment CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsAttachment = new HashMap<String, TableInfo.Column>(8);
        _columnsAttachment.put("attachment_id", new TableInfo.Column("attachment_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachment.put("attachment_internal_id", new TableInfo.Column("attachment_internal_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachment.put("attachment_external_id", new TableInfo.Column("attachment_external_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachment.put("attachment_name", new TableInfo.Column("attachment_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachment.put("attachment_description", new TableInfo.Column("attachment_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachment.put("attachment_location", new TableInfo.Column("attachment_location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachment.put("attachment_type", new TableInfo.Column("attachment_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachment.put("attachment_note_id", new TableInfo.Column("attachment_note_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAttachment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAttachment = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAttachment = new TableInfo("attachment", _columnsAttachment, _foreignKeysAttachment, _indicesAttachment);
        final TableInfo _existingAttachment = TableInfo.read(_db, "attachment");
        if (! _infoAttachment.equals(_existingAttachment)) {
          return new RoomOpenHelper.ValidationResult(false, "attachment(com.lormevio.notate.data.storage.db.model.Attachment).\n"
                  + " Expected:\n" + _infoAttachment + "\n"
                  + " Found:\n" + _existingAttachment);
        }
        // Reached only when all eight tables equal their expected form. A valid result carries no
        // message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2b6b3191aa2e450cb7bba0801826751e", "197c88c902e517e5b8c99f72c2f21bab");
    // Passes the database name from the configuration together with the callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory taken from the configuration decides which SQLite implementation backs the
    // helper, so this class does not create the framework helper directly.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists every table that observers may watch. The two empty maps mean there are no FTS shadow
  // tables and no views. A table left out of the name list would not be tracked, and an observer
  // that named it would be rejected when added.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "notebook","folder","smart_folder","note","notepreview","notebody","task","attachment");
  }

  // Deletes every row from the eight tables but keeps the tables themselves and room_master_table.
  // assertNotMainThread throws on the main thread unless main-thread queries were allowed in the
  // configuration. The deletes share one transaction, so a failure in any of them rolls all of
  // them back.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // No foreign keys are declared, so the delete order does not matter. A table added to the
      // schema must also be added here, or its rows survive a clear.
      _db.execSQL("DELETE FROM `notebook`");
      _db.execSQL("DELETE FROM `folder`");
      _db.execSQL("DELETE FROM `smart_folder`");
      _db.execSQL("DELETE FROM `note`");
      _db.execSQL("DELETE FROM `notepreview`");
      _db.execSQL("DELETE FROM `notebody`");
      _db.execSQL("DELETE FROM `task`");
      _db.execSQL("DELETE FROM `attachment`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached. On an exception it
      // rolls back, and the exception propagates once this finally block ends.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. When the caller already held an outer transaction,
      // this call was nested in it, the outer one is still open here, and VACUUM is skipped, so
      // the space is not reclaimed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked lazy creation. The fast path returns the cached DAO without locking, and the
  // synchronized block checks again so that two threads racing on first use still build only one
  // NotebookDao_Impl. The lock is this database object, shared with the other seven getters, so
  // first calls to different getters briefly wait on each other.
  @Override
  public NotebookDao notebookDao() {
    if (_notebookDao != null) {
      return _notebookDao;
    } else {
      synchronized(this) {
        if(_notebookDao == null) {
          _notebookDao = new NotebookDao_Impl(this);
        }
        return _notebookDao;
      }
    }
  }

  // Same locked lazy creation as notebookDao, keeping one FolderDao_Impl for the life of this
  // database object.
  @Override
  public FolderDao folderDao() {
    if (_folderDao != null) {
      return _folderDao;
    } else {
      synchronized(this) {
        if(_folderDao == null) {
          _folderDao = new FolderDao_Impl(this);
        }
        return _folderDao;
      }
    }
  }

  // Same pattern, keeping one SmartFolderDao_Impl. Later calls skip the lock once the field is
  // set.
  @Override
  public SmartFolderDao smartFolderDao() {
    if (_smartFolderDao != null) {
      return _smartFolderDao;
    } else {
      synchronized(this) {
        if(_smartFolderDao == null) {
          _smartFolderDao = new SmartFolderDao_Impl(this);
        }
        return _smartFolderDao;
      }
    }
  }

  // Same pattern, keeping one NoteDao_Impl that is bound to this database instance.
  @Override
  public NoteDao noteDao() {
    if (_noteDao != null) {
      return _noteDao;
    } else {
      synchronized(this) {
        if(_noteDao == null) {
          _noteDao = new NoteDao_Impl(this);
        }
        return _noteDao;
      }
    }
  }

  // Same pattern, keeping one TaskDao_Impl. The re-check inside the lock stops a second instance
  // when two threads arrive together.
  @Override
  public TaskDao taskDao() {
    if (_taskDao != null) {
      return _taskDao;
    } else {
      synchronized(this) {
        if(_taskDao == null) {
          _taskDao = new TaskDao_Impl(this);
        }
        return _taskDao;
      }
    }
  }

  // Same pattern, keeping one NoteBodyDao_Impl for every caller of this database object.
  @Override
  public NoteBodyDao noteBodyDao() {
    if (_noteBodyDao != null) {
      return _noteBodyDao;
    } else {
      synchronized(this) {
        if(_noteBodyDao == null) {
          _noteBodyDao = new NoteBodyDao_Impl(this);
        }
        return _noteBodyDao;
      }
    }
  }

  // Same pattern, keeping one NotePreviewDao_Impl once it is first requested.
  @Override
  public NotePreviewDao notePreviewDao() {
    if (_notePreviewDao != null) {
      return _notePreviewDao;
    } else {
      synchronized(this) {
        if(_notePreviewDao == null) {
          _notePreviewDao = new NotePreviewDao_Impl(this);
        }
        return _notePreviewDao;
      }
    }
  }

  // Same pattern, keeping one AttachmentDao_Impl. Like the other seven, it is built lazily and
  // never replaced.
  @Override
  public AttachmentDao attachmentDao() {
    if (_attachmentDao != null) {
      return _attachmentDao;
    } else {
      synchronized(this) {
        if(_attachmentDao == null) {
          _attachmentDao = new AttachmentDao_Impl(this);
        }
        return _attachmentDao;
      }
    }
  }
}
