/*
 * Implements the folder queries on a RoomDatabase with one pattern throughout. Insert and update
 * adapters and one shared DELETE are built once in the constructor, and each write runs inside its
 * own transaction. Each read binds into a pooled query, maps columns by name and closes the cursor
 * in finally. A Folder crosses this boundary as 22 columns: booleans as 1 or 0, the folder class
 * as its enum ordinal through FolderClassConverter, and dates as the strings the entity holds. The
 * bind and read code must stay in step with the column lists in the SQL and with the Folder
 * constructor.
 */
package com.lormevio.notate.data.storage.db.dao;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.lormevio.notate.data.storage.db.converter.FolderClassConverter;
import com.lormevio.notate.data.storage.db.model.Folder;
import com.lormevio.notate.model.FolderClass;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes folder rows. Every call runs on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FolderDao_Impl implements FolderDao {
  // All statements, transactions and cursors in this class are opened on this database.
  private final RoomDatabase __db;

  // Its INSERT uses OR ABORT, so inserting a folder whose id is already stored throws instead of
  // replacing the row.
  private final EntityInsertionAdapter<Folder> __insertionAdapterOfFolder;

  // Used by update only; it fills all 22 columns plus the key.
  private final EntityDeletionOrUpdateAdapter<Folder> __updateAdapterOfFolder;

  // Compiled once and lent out on each call through acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // One converter serves both binding and reading, turning a FolderClass into its ordinal and
  // back.
  private final FolderClassConverter __folderClassConverter = new FolderClassConverter();

  public FolderDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The SQL names all 22 columns explicitly, so the column order in the table itself does not
    // matter.
    this.__insertionAdapterOfFolder = new EntityInsertionAdapter<Folder>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // An id of 0 becomes NULL, so SQLite hands out the next AUTOINCREMENT id.
        return "INSERT OR ABORT INTO `folder` (`folder_folder_id`,`folder_parent_folder_id`,`folder_external_hierarchy_sync_status`,`folder_external_items_sync_status`,`folder_notebook_id`,`folder_name`,`folder_created_date`,`folder_lastmod_date`,`folder_external_id`,`folder_external_change_key`,`folder_just_created`,`folder_sync_status`,`folder_sync_status_before_lock`,`folder_is_user_call_update`,`folder_shared`,`folder_share_accepted`,`_share_owner`,`folder_class`,`folder_cloudsync_id`,`folder_cloudsync_change_key`,`folder_cloudsync_hierarchy_sync_status`,`folder_cloudsync_items_sync_status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Bind positions 1 to 22 follow the column list of createQuery exactly.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Folder entity) {
        statement.bindLong(1, entity.getId());
        // Nullable fields are tested first, because bindLong needs an unboxed long and bindString
        // rejects null; a null field is stored as SQL NULL.
        if (entity.getParentFolderId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getParentFolderId());
        }
        // The external and cloud-sync status fields are strings, bound as text when present.
        if (entity.getExternalHierarchySyncStatus() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getExternalHierarchySyncStatus());
        }
        if (entity.getExternalItemsSyncStatus() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getExternalItemsSyncStatus());
        }
        // notebookId is a plain long, so every folder row carries a notebook id; findByNotebookId
        // filters on this column.
        statement.bindLong(5, entity.getNotebookId());
        if (entity.getName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getName());
        }
        if (entity.getCreatedDate() == null) {
          statement.bindNull(7);
        } else {
          // Dates are bound as text exactly as the entity holds them; no parsing or formatting
          // happens here.
          statement.bindString(7, entity.getCreatedDate());
        }
        if (entity.getLastModifiedDate() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLastModifiedDate());
        }
        if (entity.getExternalId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getExternalId());
        }
        if (entity.getExternalChangeKey() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getExternalChangeKey());
        }
        // Booleans become 1 for true and 0 for false, since SQLite has no boolean type.
        final int _tmp = entity.getJustCreated() ? 1 : 0;
        statement.bindLong(11, _tmp);
        if (entity.getSyncStatus() == null) {
          statement.bindNull(12);
        } else {
          // The sync statuses are nullable Integers: 0 is kept as 0, and only null becomes NULL.
          statement.bindLong(12, entity.getSyncStatus());
        }
        if (entity.getSyncStatusBeforeLock() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getSyncStatusBeforeLock());
        }
        // isUserCallUpdate and shareAccepted follow the same 1/0 rule as justCreated.
        final int _tmp_1 = entity.isUserCallUpdate() ? 1 : 0;
        statement.bindLong(14, _tmp_1);
        // shared is a plain int and is stored as it is, unlike the booleans around it.
        statement.bindLong(15, entity.getShared());
        final int _tmp_2 = entity.getShareAccepted() ? 1 : 0;
        statement.bindLong(16, _tmp_2);
        // Written to the column _share_owner; the read code uses that exact name too.
        if (entity.getShareOwner() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getShareOwner());
        }
        // The class is stored as the enum's ordinal, so the third constant is stored as 2.
        // Reordering the FolderClass constants would change what the stored numbers mean.
        final Integer _tmp_3 = __folderClassConverter.convert(entity.getFolderClass());
        if (_tmp_3 == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, _tmp_3);
        }
        // cloudSyncId is a nullable Long, bound the same way as parentFolderId.
        if (entity.getCloudSyncId() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.getCloudSyncId());
        }
        if (entity.getCloudSyncChangeKey() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getCloudSyncChangeKey());
        }
        if (entity.getCloudSyncHierarchySyncStatus() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getCloudSyncHierarchySyncStatus());
        }
        if (entity.getCloudSyncItemsSyncStatus() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getCloudSyncItemsSyncStatus());
        }
      }
    };
    // Update uses OR ABORT as well, so a change that breaks a constraint throws and leaves the row
    // as it was.
    this.__updateAdapterOfFolder = new EntityDeletionOrUpdateAdapter<Folder>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Every column, the key included, is overwritten from the entity; a null field clears the
        // stored value.
        return "UPDATE OR ABORT `folder` SET `folder_folder_id` = ?,`folder_parent_folder_id` = ?,`folder_external_hierarchy_sync_status` = ?,`folder_external_items_sync_status` = ?,`folder_notebook_id` = ?,`folder_name` = ?,`folder_created_date` = ?,`folder_lastmod_date` = ?,`folder_external_id` = ?,`folder_external_change_key` = ?,`folder_just_created` = ?,`folder_sync_status` = ?,`folder_sync_status_before_lock` = ?,`folder_is_user_call_update` = ?,`folder_shared` = ?,`folder_share_accepted` = ?,`_share_owner` = ?,`folder_class` = ?,`folder_cloudsync_id` = ?,`folder_cloudsync_change_key` = ?,`folder_cloudsync_hierarchy_sync_status` = ?,`folder_cloudsync_items_sync_status` = ? WHERE `folder_folder_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Folder entity) {
        // Positions 1 to 22 are bound the same way as in the insert, so the two must change
        // together.
        statement.bindLong(1, entity.getId());
        if (entity.getParentFolderId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getParentFolderId());
        }
        if (entity.getExternalHierarchySyncStatus() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getExternalHierarchySyncStatus());
        }
        if (entity.getExternalItemsSyncStatus() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getExternalItemsSyncStatus());
        }
        // Changing notebookId through update moves the row into another notebook's
        // findByNotebookId result.
        statement.bindLong(5, entity.getNotebookId());
        if (entity.getName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getName());
        }
        if (entity.getCreatedDate() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getCreatedDate());
        }
        if (entity.getLastModifiedDate() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLastModifiedDate());
        }
        if (entity.getExternalId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getExternalId());
        }
        if (entity.getExternalChangeKey() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getExternalChangeKey());
        }
        final int _tmp = entity.getJustCreated() ? 1 : 0;
        statement.bindLong(11, _tmp);
        if (entity.getSyncStatus() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getSyncStatus());
        }
        if (entity.getSyncStatusBeforeLock() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getSyncStatusBeforeLock());
        }
        final int _tmp_1 = entity.isUserCallUpdate() ? 1 : 0;
        statement.bindLong(14, _tmp_1);
        statement.bindLong(15, entity.getShared());
        final int _tmp_2 = entity.getShareAccepted() ? 1 : 0;
        statement.bindLong(16, _tmp_2);
        if (entity.getShareOwner() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getShareOwner());
        }
        // The same ordinal conversion as in the insert, so a folder keeps the same stored class
        // number after an update.
        final Integer _tmp_3 = __folderClassConverter.convert(entity.getFolderClass());
        if (_tmp_3 == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, _tmp_3);
        }
        if (entity.getCloudSyncId() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.getCloudSyncId());
        }
        if (entity.getCloudSyncChangeKey() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getCloudSyncChangeKey());
        }
        if (entity.getCloudSyncHierarchySyncStatus() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getCloudSyncHierarchySyncStatus());
        }
        if (entity.getCloudSyncItemsSyncStatus() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getCloudSyncItemsSyncStatus());
        }
        // The last placeholder is the key of the row to overwrite.
        statement.bindLong(23, entity.getId());
      }
    };
    // Deletes at most one folder, matched by its key.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM folder WHERE folder_folder_id = ?";
        return _query;
      }
    };
  }

  // Returns the id SQLite gave the new row. On a constraint failure the exception propagates and
  // the transaction is rolled back, because setTransactionSuccessful was not reached.
  @Override
  public long insert(final Folder entity) {
    // Checks first that the call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfFolder.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction commits if setTransactionSuccessful ran, and rolls back otherwise.
      __db.endTransaction();
    }
  }

  // Returns 1 when a folder with the entity's id exists and 0 otherwise; an unknown id does not
  // create a row.
  @Override
  public int update(final Folder entity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle executes the UPDATE for this one entity and returns how many rows it changed.
      _total +=__updateAdapterOfFolder.handle(entity);
      __db.setTransactionSuccessful();
      // The count is returned only after the transaction is marked successful; endTransaction in
      // finally then commits it.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Removes only the row with this key; an unknown id changes nothing.
  @Override
  public void deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the one compiled DELETE, which is bound fresh on each call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The changed-row count is ignored, so callers cannot tell whether a row existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released in finally, so it is returned even when the delete throws.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  // Returns the folder with this key, or null when none is stored.
  @Override
  public Folder findById(final long id) {
    final String _sql = "SELECT * FROM folder WHERE folder_folder_id = ?";
    // The pooled query is sized for one bound argument and is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by column name once per query, before any row is read; a renamed
      // column makes this throw IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_folder_id");
      final int _cursorIndexOfParentFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_parent_folder_id");
      final int _cursorIndexOfExternalHierarchySyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_external_hierarchy_sync_status");
      final int _cursorIndexOfExternalItemsSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_external_items_sync_status");
      final int _cursorIndexOfNotebookId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_notebook_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_created_date");
      final int _cursorIndexOfLastModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_lastmod_date");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_external_id");
      final int _cursorIndexOfExternalChangeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_external_change_key");
      final int _cursorIndexOfJustCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_just_created");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_sync_status");
      final int _cursorIndexOfSyncStatusBeforeLock = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_sync_status_before_lock");
      final int _cursorIndexOfIsUserCallUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_is_user_call_update");
      final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_shared");
      final int _cursorIndexOfShareAccepted = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_share_accepted");
      final int _cursorIndexOfShareOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "_share_owner");
      final int _cursorIndexOfFolderClass = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_class");
      final int _cursorIndexOfCloudSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_cloudsync_id");
      final int _cursorIndexOfCloudSyncChangeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_cloudsync_change_key");
      final int _cursorIndexOfCloudSyncHierarchySyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_cloudsync_hierarchy_sync_status");
      final int _cursorIndexOfCloudSyncItemsSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_cloudsync_items_sync_status");
      final Folder _result;
      // Only the first row is read; an empty result leaves the result null.
      if (_cursor.moveToFirst()) {
        final Folder _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final Long _tmpParentFolderId;
        // A NULL parent id stays null; without the isNull check, getLong would yield a number.
        if (_cursor.isNull(_cursorIndexOfParentFolderId)) {
          _tmpParentFolderId = null;
        } else {
          _tmpParentFolderId = _cursor.getLong(_cursorIndexOfParentFolderId);
        }
        final String _tmpExternalHierarchySyncStatus;
        if (_cursor.isNull(_cursorIndexOfExternalHierarchySyncStatus)) {
          _tmpExternalHierarchySyncStatus = null;
        } else {
          _tmpExternalHierarchySyncStatus = _cursor.getString(_cursorIndexOfExternalHierarchySyncStatus);
        }
        final String _tmpExternalItemsSyncStatus;
        if (_cursor.isNull(_cursorIndexOfExternalItemsSyncStatus)) {
          _tmpExternalItemsSyncStatus = null;
        } else {
          _tmpExternalItemsSyncStatus = _cursor.getString(_cursorIndexOfExternalItemsSyncStatus);
        }
        // notebookId is read without a null check because the entity field is a plain long.
        final long _tmpNotebookId;
        _tmpNotebookId = _cursor.getLong(_cursorIndexOfNotebookId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        // The created and modified dates come back as the stored strings, without conversion.
        final String _tmpCreatedDate;
        if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
          _tmpCreatedDate = null;
        } else {
          _tmpCreatedDate = _cursor.getString(_cursorIndexOfCreatedDate);
        }
        final String _tmpLastModifiedDate;
        if (_cursor.isNull(_cursorIndexOfLastModifiedDate)) {
          _tmpLastModifiedDate = null;
        } else {
          _tmpLastModifiedDate = _cursor.getString(_cursorIndexOfLastModifiedDate);
        }
        final String _tmpExternalId;
        if (_cursor.isNull(_cursorIndexOfExternalId)) {
          _tmpExternalId = null;
        } else {
          _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
        }
        final String _tmpExternalChangeKey;
        if (_cursor.isNull(_cursorIndexOfExternalChangeKey)) {
          _tmpExternalChangeKey = null;
        } else {
          _tmpExternalChangeKey = _cursor.getString(_cursorIndexOfExternalChangeKey);
        }
        // The stored integer is read back as a boolean in which any nonzero value is true, so 1
        // gives true and 0 gives false.
        final boolean _tmpJustCreated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfJustCreated);
        _tmpJustCreated = _tmp != 0;
        // Sync statuses come back as an Integer that is null when the column is NULL, so a stored
        // 0 stays distinct from a missing value.
        final Integer _tmpSyncStatus;
        if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
          _tmpSyncStatus = null;
        } else {
          _tmpSyncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
        }
        final Integer _tmpSyncStatusBeforeLock;
        if (_cursor.isNull(_cursorIndexOfSyncStatusBeforeLock)) {
          _tmpSyncStatusBeforeLock = null;
        } else {
          _tmpSyncStatusBeforeLock = _cursor.getInt(_cursorIndexOfSyncStatusBeforeLock);
        }
        final boolean _tmpIsUserCallUpdate;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsUserCallUpdate);
        _tmpIsUserCallUpdate = _tmp_1 != 0;
        // shared comes back as the raw integer, with no conversion.
        final int _tmpShared;
        _tmpShared = _cursor.getInt(_cursorIndexOfShared);
        final boolean _tmpShareAccepted;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfShareAccepted);
        _tmpShareAccepted = _tmp_2 != 0;
        final String _tmpShareOwner;
        if (_cursor.isNull(_cursorIndexOfShareOwner)) {
          _tmpShareOwner = null;
        } else {
          _tmpShareOwner = _cursor.getString(_cursorIndexOfShareOwner);
        }
        // A NULL class stays null. Otherwise parse indexes FolderClass.values() with the stored
        // number, so a value beyond the last constant throws ArrayIndexOutOfBoundsException.
        final FolderClass _tmpFolderClass;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfFolderClass)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfFolderClass);
        }
        _tmpFolderClass = __folderClassConverter.parse(_tmp_3);
        // cloudSyncId is nullable and read with the same isNull guard as the parent folder id.
        final Long _tmpCloudSyncId;
        if (_cursor.isNull(_cursorIndexOfCloudSyncId)) {
          _tmpCloudSyncId = null;
        } else {
          _tmpCloudSyncId = _cursor.getLong(_cursorIndexOfCloudSyncId);
        }
        final String _tmpCloudSyncChangeKey;
        if (_cursor.isNull(_cursorIndexOfCloudSyncChangeKey)) {
          _tmpCloudSyncChangeKey = null;
        } else {
          _tmpCloudSyncChangeKey = _cursor.getString(_cursorIndexOfCloudSyncChangeKey);
        }
        final String _tmpCloudSyncHierarchySyncStatus;
        if (_cursor.isNull(_cursorIndexOfCloudSyncHierarchySyncStatus)) {
          _tmpCloudSyncHierarchySyncStatus = null;
        } else {
          _tmpCloudSyncHierarchySyncStatus = _cursor.getString(_cursorIndexOfCloudSyncHierarchySyncStatus);
        }
        final String _tmpCloudSyncItemsSyncStatus;
        if (_cursor.isNull(_cursorIndexOfCloudSyncItemsSyncStatus)) {
          _tmpCloudSyncItemsSyncStatus = null;
        } else {
          _tmpCloudSyncItemsSyncStatus = _cursor.getString(_cursorIndexOfCloudSyncItemsSyncStatus);
        }
        // The 22 arguments follow the Folder constructor's parameter order, which matches the
        // column order of the INSERT.
        _item = new Folder(_tmpId,_tmpParentFolderId,_tmpExternalHierarchySyncStatus,_tmpExternalItemsSyncStatus,_tmpNotebookId,_tmpName,_tmpCreatedDate,_tmpLastModifiedDate,_tmpExternalId,_tmpExternalChangeKey,_tmpJustCreated,_tmpSyncStatus,_tmpSyncStatusBeforeLock,_tmpIsUserCallUpdate,_tmpShared,_tmpShareAccepted,_tmpShareOwner,_tmpFolderClass,_tmpCloudSyncId,_tmpCloudSyncChangeKey,_tmpCloudSyncHierarchySyncStatus,_tmpCloudSyncItemsSyncStatus);
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when building a folder throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the notebook's folders sorted by name with NOCASE, which folds only ASCII letters. For
  // example, the order is apple, Banana, cherry rather than the binary order Banana, apple,
  // cherry. A notebook with no folders gives an empty list.
  @Override
  public List<Folder> findByNotebookId(final long notebookId) {
    // SQLite puts NULL names first in ascending order, and folders with equal names come back in
    // no set order.
    final String _sql = "SELECT * FROM folder WHERE folder_notebook_id = ? ORDER BY folder_name COLLATE NOCASE ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The notebook id is bound as a long, and the query matches only rows with that exact value.
    _statement.bindLong(_argIndex, notebookId);
    __db.assertNotSuspendingTransaction();
    // The rows come back already sorted by SQLite; no sorting is done in Java.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The column lookups are the same as in findById, so a schema change must be mirrored in
      // both methods.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_folder_id");
      final int _cursorIndexOfParentFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_parent_folder_id");
      final int _cursorIndexOfExternalHierarchySyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_external_hierarchy_sync_status");
      final int _cursorIndexOfExternalItemsSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_external_items_sync_status");
      final int _cursorIndexOfNotebookId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_notebook_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_created_date");
      final int _cursorIndexOfLastModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_lastmod_date");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_external_id");
      final int _cursorIndexOfExternalChangeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_external_change_key");
      final int _cursorIndexOfJustCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_just_created");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_sync_status");
      final int _cursorIndexOfSyncStatusBeforeLock = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_sync_status_before_lock");
      final int _cursorIndexOfIsUserCallUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_is_user_call_update");
      final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_shared");
      final int _cursorIndexOfShareAccepted = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_share_accepted");
      final int _cursorIndexOfShareOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "_share_owner");
      final int _cursorIndexOfFolderClass = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_class");
      final int _cursorIndexOfCloudSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_cloudsync_id");
      final int _cursorIndexOfCloudSyncChangeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_cloudsync_change_key");
      final int _cursorIndexOfCloudSyncHierarchySyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_cloudsync_hierarchy_sync_status");
      final int _cursorIndexOfCloudSyncItemsSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_cloudsync_items_sync_status");
      // The capacity is taken from the row count, so the list does not grow while it fills.
      final List<Folder> _result = new ArrayList<Folder>(_cursor.getCount());
      // The cursor starts before the first row, so each moveToNext advances to the next folder
      // until it returns false.
      while (_cursor.moveToNext()) {
        final Folder _item;
        // The row mapping below repeats findById field by field for each row.
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final Long _tmpParentFolderId;
        if (_cursor.isNull(_cursorIndexOfParentFolderId)) {
          _tmpParentFolderId = null;
        } else {
          _tmpParentFolderId = _cursor.getLong(_cursorIndexOfParentFolderId);
        }
        final String _tmpExternalHierarchySyncStatus;
        if (_cursor.isNull(_cursorIndexOfExternalHierarchySyncStatus)) {
          _tmpExternalHierarchySyncStatus = null;
        } else {
          _tmpExternalHierarchySyncStatus = _cursor.getString(_cursorIndexOfExternalHierarchySyncStatus);
        }
        final String _tmpExternalItemsSyncStatus;
        if (_cursor.isNull(_cursorIndexOfExternalItemsSyncStatus)) {
          _tmpExternalItemsSyncStatus = null;
        } else {
          _tmpExternalItemsSyncStatus = _cursor.getString(_cursorIndexOfExternalItemsSyncStatus);
        }
        final long _tmpNotebookId;
        _tmpNotebookId = _cursor.getLong(_cursorIndexOfNotebookId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpCreatedDate;
        if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
          _tmpCreatedDate = null;
        } else {
          _tmpCreatedDate = _cursor.getString(_cursorIndexOfCreatedDate);
        }
        final String _tmpLastModifiedDate;
        if (_cursor.isNull(_cursorIndexOfLastModifiedDate)) {
          _tmpLastModifiedDate = null;
        } else {
          _tmpLastModifiedDate = _cursor.getString(_cursorIndexOfLastModifiedDate);
        }
        final String _tmpExternalId;
        if (_cursor.isNull(_cursorIndexOfExternalId)) {
          _tmpExternalId = null;
        } else {
          _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
        }
        final String _tmpExternalChangeKey;
        if (_cursor.isNull(_cursorIndexOfExternalChangeKey)) {
          _tmpExternalChangeKey = null;
        } else {
          _tmpExternalChangeKey = _cursor.getString(_cursorIndexOfExternalChangeKey);
        }
        // Boolean columns are read as integers and compared with 0, matching how the adapters
        // wrote them.
        final boolean _tmpJustCreated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfJustCreated);
        _tmpJustCreated = _tmp != 0;
        final Integer _tmpSyncStatus;
        if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
          _tmpSyncStatus = null;
        } else {
          _tmpSyncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
        }
        final Integer _tmpSyncStatusBeforeLock;
        if (_cursor.isNull(_cursorIndexOfSyncStatusBeforeLock)) {
          _tmpSyncStatusBeforeLock = null;
        } else {
          _tmpSyncStatusBeforeLock = _cursor.getInt(_cursorIndexOfSyncStatusBeforeLock);
        }
        final boolean _tmpIsUserCallUpdate;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsUserCallUpdate);
        _tmpIsUserCallUpdate = _tmp_1 != 0;
        final int _tmpShared;
        _tmpShared = _cursor.getInt(_cursorIndexOfShared);
        final boolean _tmpShareAccepted;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfShareAccepted);
        _tmpShareAccepted = _tmp_2 != 0;
        final String _tmpShareOwner;
        if (_cursor.isNull(_cursorIndexOfShareOwner)) {
          _tmpShareOwner = null;
        } else {
          _tmpShareOwner = _cursor.getString(_cursorIndexOfShareOwner);
        }
        final FolderClass _tmpFolderClass;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfFolderClass)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfFolderClass);
        }
        // The same converter instance used in binding reads the ordinal back into a FolderClass.
        _tmpFolderClass = __folderClassConverter.parse(_tmp_3);
        final Long _tmpCloudSyncId;
        if (_cursor.isNull(_cursorIndexOfCloudSyncId)) {
          _tmpCloudSyncId = null;
        } else {
          _tmpCloudSyncId = _cursor.getLong(_cursorIndexOfCloudSyncId);
        }
        final String _tmpCloudSyncChangeKey;
        if (_cursor.isNull(_cursorIndexOfCloudSyncChangeKey)) {
          _tmpCloudSyncChangeKey = null;
        } else {
          _tmpCloudSyncChangeKey = _cursor.getString(_cursorIndexOfCloudSyncChangeKey);
        }
        final String _tmpCloudSyncHierarchySyncStatus;
        if (_cursor.isNull(_cursorIndexOfCloudSyncHierarchySyncStatus)) {
          _tmpCloudSyncHierarchySyncStatus = null;
        } else {
          _tmpCloudSyncHierarchySyncStatus = _cursor.getString(_cursorIndexOfCloudSyncHierarchySyncStatus);
        }
        final String _tmpCloudSyncItemsSyncStatus;
        if (_cursor.isNull(_cursorIndexOfCloudSyncItemsSyncStatus)) {
          _tmpCloudSyncItemsSyncStatus = null;
        } else {
          _tmpCloudSyncItemsSyncStatus = _cursor.getString(_cursorIndexOfCloudSyncItemsSyncStatus);
        }
        // One new Folder is built per row and added in the cursor's sorted order.
        _item = new Folder(_tmpId,_tmpParentFolderId,_tmpExternalHierarchySyncStatus,_tmpExternalItemsSyncStatus,_tmpNotebookId,_tmpName,_tmpCreatedDate,_tmpLastModifiedDate,_tmpExternalId,_tmpExternalChangeKey,_tmpJustCreated,_tmpSyncStatus,_tmpSyncStatusBeforeLock,_tmpIsUserCallUpdate,_tmpShared,_tmpShareAccepted,_tmpShareOwner,_tmpFolderClass,_tmpCloudSyncId,_tmpCloudSyncChangeKey,_tmpCloudSyncHierarchySyncStatus,_tmpCloudSyncItemsSyncStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      // finally runs on every exit, including exceptions from the column lookups above.
      _cursor.close();
      _statement.release();
    }
  }
}
