/*
 * Maps Note objects to rows of the note table and back for a RoomDatabase. Writes bind each Note
 * property to a numbered placeholder, so the bind indexes must follow the column order in each SQL
 * string, while reads look columns up by name and rebuild a Note from them. Insert, update and
 * delete each open their own transaction and mark it successful only after the statement ran, so
 * an exception rolls the write back and still reaches the caller. The write statements are set up
 * once in the constructor and reused, while each lookup borrows a pooled query and returns it,
 * with its cursor, in a finally block.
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
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.lormevio.notate.data.storage.db.model.Note;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes note rows. query hands back a live cursor for the lists, which the
 * caller closes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NoteDao_Impl implements NoteDao {
  // Shared by all methods: it opens and ends the write transactions, runs both lookups and serves
  // the raw query.
  private final RoomDatabase __db;

  // Builds and binds the insert; its bind fills placeholders 1 to 24 in the column order of its
  // createQuery string.
  private final EntityInsertionAdapter<Note> __insertionAdapterOfNote;

  // Serves update only; its bind fills the same 24 values plus a 25th for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<Note> __updateAdapterOfNote;

  // A single compiled DELETE reused across calls; deleteById borrows it with acquire and must hand
  // it back with release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Only creates the three statement holders; no SQL runs until one of the methods below is
  // called.
  public NoteDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR ABORT makes a constraint conflict fail the statement with an exception rather than
    // replace or skip the row.
    this.__insertionAdapterOfNote = new EntityInsertionAdapter<Note>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // An id of 0 becomes NULL, so SQLite hands out the next AUTOINCREMENT id.
        return "INSERT OR ABORT INTO `note` (`note_note_id`,`note_is_favorite`,`note_location_lat`,`note_location_lon`,`note_location_name`,`note_note_body_id`,`note_folder_id`,`note_note_preview_id`,`note_name`,`note_created_date`,`note_lastmod_date`,`note_external_id`,`note_external_change_key`,`note_just_created`,`note_sync_status`,`note_sync_status_before_lock`,`note_is_own`,`note_in_trash`,`note_prev_ext_folder_id`,`note_cloudsync_id`,`note_cloudsync_change_key`,`note_custom_json`,`note_internal_id`,`note_body_hash`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Note entity) {
        // Index 1 feeds nullif in the SQL: a Note with id 0 lets SQLite choose the key, while a
        // Note with id 42 asks for key 42 exactly as given.
        statement.bindLong(1, entity.getId());
        // isFavorite has three states: null binds NULL, true binds 1 and false binds 0, so a later
        // read can tell unset apart from false.
        final Integer _tmp = entity.isFavorite() == null ? null : (entity.isFavorite() ? 1 : 0);
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        // Nullable numbers and strings bind NULL when unset rather than a default such as 0 or an
        // empty string, and the reads below turn NULL back into null.
        if (entity.getLocationLat() == null) {
          statement.bindNull(3);
        } else {
          statement.bindDouble(3, entity.getLocationLat());
        }
        if (entity.getLocationLon() == null) {
          statement.bindNull(4);
        } else {
          statement.bindDouble(4, entity.getLocationLon());
        }
        if (entity.getLocationName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLocationName());
        }
        if (entity.getNoteBodyId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getNoteBodyId());
        }
        if (entity.getFolderId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getFolderId());
        }
        if (entity.getNotePreviewId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getNotePreviewId());
        }
        if (entity.getName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getName());
        }
        if (entity.getCreatedDate() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCreatedDate());
        }
        if (entity.getLastModifiedDate() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getLastModifiedDate());
        }
        if (entity.getExternalId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getExternalId());
        }
        if (entity.getExternalChangeKey() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getExternalChangeKey());
        }
        // justCreated, isOwn and inTrash are non-null booleans, so they always bind 1 or 0 and
        // never NULL.
        final int _tmp_1 = entity.getJustCreated() ? 1 : 0;
        statement.bindLong(14, _tmp_1);
        if (entity.getSyncStatus() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.getSyncStatus());
        }
        if (entity.getSyncStatusBeforeLock() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getSyncStatusBeforeLock());
        }
        final int _tmp_2 = entity.isOwn() ? 1 : 0;
        statement.bindLong(17, _tmp_2);
        final int _tmp_3 = entity.getInTrash() ? 1 : 0;
        statement.bindLong(18, _tmp_3);
        if (entity.getPrevExtFolderId() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getPrevExtFolderId());
        }
        if (entity.getCloudSyncId() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getCloudSyncId());
        }
        if (entity.getCloudSyncChangeKey() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getCloudSyncChangeKey());
        }
        if (entity.getCustomJson() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getCustomJson());
        }
        if (entity.getInternalId() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getInternalId());
        }
        if (entity.getBodyHash() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getBodyHash());
        }
      }
    };
    // Overwrites all 24 columns of the row whose note_note_id equals the Note's id; the SET also
    // writes that id to itself, so the key stays the same.
    this.__updateAdapterOfNote = new EntityDeletionOrUpdateAdapter<Note>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // UPDATE OR ABORT: a constraint conflict caused by the new values throws and leaves the
        // row as it was.
        return "UPDATE OR ABORT `note` SET `note_note_id` = ?,`note_is_favorite` = ?,`note_location_lat` = ?,`note_location_lon` = ?,`note_location_name` = ?,`note_note_body_id` = ?,`note_folder_id` = ?,`note_note_preview_id` = ?,`note_name` = ?,`note_created_date` = ?,`note_lastmod_date` = ?,`note_external_id` = ?,`note_external_change_key` = ?,`note_just_created` = ?,`note_sync_status` = ?,`note_sync_status_before_lock` = ?,`note_is_own` = ?,`note_in_trash` = ?,`note_prev_ext_folder_id` = ?,`note_cloudsync_id` = ?,`note_cloudsync_change_key` = ?,`note_custom_json` = ?,`note_internal_id` = ?,`note_body_hash` = ? WHERE `note_note_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Note entity) {
        // There is no nullif here, unlike insert: a Note with id 0 looks for a row whose key is 0,
        // and when none exists nothing changes.
        statement.bindLong(1, entity.getId());
        final Integer _tmp = entity.isFavorite() == null ? null : (entity.isFavorite() ? 1 : 0);
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        if (entity.getLocationLat() == null) {
          statement.bindNull(3);
        } else {
          statement.bindDouble(3, entity.getLocationLat());
        }
        if (entity.getLocationLon() == null) {
          statement.bindNull(4);
        } else {
          statement.bindDouble(4, entity.getLocationLon());
        }
        if (entity.getLocationName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLocationName());
        }
        if (entity.getNoteBodyId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getNoteBodyId());
        }
        if (entity.getFolderId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getFolderId());
        }
        if (entity.getNotePreviewId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getNotePreviewId());
        }
        if (entity.getName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getName());
        }
        if (entity.getCreatedDate() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCreatedDate());
        }
        if (entity.getLastModifiedDate() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getLastModifiedDate());
        }
        if (entity.getExternalId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getExternalId());
        }
        if (entity.getExternalChangeKey() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getExternalChangeKey());
        }
        // Same 1/0 encoding as insert; both bind bodies must change together when a column is
        // added or moved, or rows written by insert and update would read back differently.
        final int _tmp_1 = entity.getJustCreated() ? 1 : 0;
        statement.bindLong(14, _tmp_1);
        if (entity.getSyncStatus() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.getSyncStatus());
        }
        if (entity.getSyncStatusBeforeLock() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getSyncStatusBeforeLock());
        }
        final int _tmp_2 = entity.isOwn() ? 1 : 0;
        statement.bindLong(17, _tmp_2);
        final int _tmp_3 = entity.getInTrash() ? 1 : 0;
        statement.bindLong(18, _tmp_3);
        if (entity.getPrevExtFolderId() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getPrevExtFolderId());
        }
        if (entity.getCloudSyncId() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getCloudSyncId());
        }
        if (entity.getCloudSyncChangeKey() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getCloudSyncChangeKey());
        }
        if (entity.getCustomJson() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getCustomJson());
        }
        if (entity.getInternalId() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getInternalId());
        }
        if (entity.getBodyHash() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getBodyHash());
        }
        // The last placeholder is the key of the row to overwrite.
        statement.bindLong(25, entity.getId());
      }
    };
    // Deletes by key; the bound id is the only input, so the statement text is the same for every
    // call.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM note WHERE note_note_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Note entity) {
    // Throws if the caller carries a suspending transaction from its coroutine context but this
    // thread is not inside it, so the write cannot land outside that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite reports for the insert, e.g. 17 when id 0 let SQLite choose;
      // nothing here copies it back into the Note, so callers must use the return value.
      long _result = __insertionAdapterOfNote.insertAndReturnId(entity);
      // Reached only if the insert returned; after an OR ABORT conflict the exception skips this
      // line and endTransaction in the finally block rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final Note entity) {
    __db.assertNotSuspendingTransaction();
    // _total starts at 0 and gains one handle result, so the return is the number of rows changed,
    // for example 1 when the id exists and 0 for an unknown id, which is not treated as an error.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfNote.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction and released only after
    // endTransaction, in the finally block, so it goes back to its holder even when the delete
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded: an unknown id finishes normally with nothing
      // removed, and the caller cannot tell the two cases apart.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public Note findById(final long id) {
    final String _sql = "SELECT * FROM note WHERE note_note_id = ?";
    // Borrows a pooled query with room for one argument; the finally block releases it back to the
    // pool after closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // false returns the cursor without first copying it into memory, and null passes no
    // cancellation signal, so the read cannot be cancelled from here.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the order SELECT * produces does not matter; if any of these
      // 24 names is missing from the table this throws before a row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "note_note_id");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "note_is_favorite");
      final int _cursorIndexOfLocationLat = CursorUtil.getColumnIndexOrThrow(_cursor, "note_location_lat");
      final int _cursorIndexOfLocationLon = CursorUtil.getColumnIndexOrThrow(_cursor, "note_location_lon");
      final int _cursorIndexOfLocationName = CursorUtil.getColumnIndexOrThrow(_cursor, "note_location_name");
      final int _cursorIndexOfNoteBodyId = CursorUtil.getColumnIndexOrThrow(_cursor, "note_note_body_id");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "note_folder_id");
      final int _cursorIndexOfNotePreviewId = CursorUtil.getColumnIndexOrThrow(_cursor, "note_note_preview_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "note_name");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "note_created_date");
      final int _cursorIndexOfLastModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "note_lastmod_date");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "note_external_id");
      final int _cursorIndexOfExternalChangeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "note_external_change_key");
      final int _cursorIndexOfJustCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "note_just_created");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "note_sync_status");
      final int _cursorIndexOfSyncStatusBeforeLock = CursorUtil.getColumnIndexOrThrow(_cursor, "note_sync_status_before_lock");
      final int _cursorIndexOfIsOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "note_is_own");
      final int _cursorIndexOfInTrash = CursorUtil.getColumnIndexOrThrow(_cursor, "note_in_trash");
      final int _cursorIndexOfPrevExtFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "note_prev_ext_folder_id");
      final int _cursorIndexOfCloudSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "note_cloudsync_id");
      final int _cursorIndexOfCloudSyncChangeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "note_cloudsync_change_key");
      final int _cursorIndexOfCustomJson = CursorUtil.getColumnIndexOrThrow(_cursor, "note_custom_json");
      final int _cursorIndexOfInternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "note_internal_id");
      final int _cursorIndexOfBodyHash = CursorUtil.getColumnIndexOrThrow(_cursor, "note_body_hash");
      final Note _result;
      // Only the first row is read; no match returns null rather than throwing, and any later rows
      // with the same id would be ignored.
      if (_cursor.moveToFirst()) {
        final Note _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final Boolean _tmpIsFavorite;
        final Integer _tmp;
        // isNull must come first because getInt has no way to report NULL; checking it keeps an
        // unset favourite as null instead of turning it into false.
        if (_cursor.isNull(_cursorIndexOfIsFavorite)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
        }
        // Any non-zero value reads as true, e.g. a stored 1 or 2 both give true, matching the 1
        // and 0 that bind writes.
        _tmpIsFavorite = _tmp == null ? null : _tmp != 0;
        final Double _tmpLocationLat;
        if (_cursor.isNull(_cursorIndexOfLocationLat)) {
          _tmpLocationLat = null;
        } else {
          _tmpLocationLat = _cursor.getDouble(_cursorIndexOfLocationLat);
        }
        final Double _tmpLocationLon;
        if (_cursor.isNull(_cursorIndexOfLocationLon)) {
          _tmpLocationLon = null;
        } else {
          _tmpLocationLon = _cursor.getDouble(_cursorIndexOfLocationLon);
        }
        final String _tmpLocationName;
        if (_cursor.isNull(_cursorIndexOfLocationName)) {
          _tmpLocationName = null;
        } else {
          _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
        }
        final Long _tmpNoteBodyId;
        if (_cursor.isNull(_cursorIndexOfNoteBodyId)) {
          _tmpNoteBodyId = null;
        } else {
          _tmpNoteBodyId = _cursor.getLong(_cursorIndexOfNoteBodyId);
        }
        final Long _tmpFolderId;
        if (_cursor.isNull(_cursorIndexOfFolderId)) {
          _tmpFolderId = null;
        } else {
          _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
        }
        final Long _tmpNotePreviewId;
        if (_cursor.isNull(_cursorIndexOfNotePreviewId)) {
          _tmpNotePreviewId = null;
        } else {
          _tmpNotePreviewId = _cursor.getLong(_cursorIndexOfNotePreviewId);
        }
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
        final boolean _tmpJustCreated;
        final int _tmp_1;
        // Non-null boolean columns skip the isNull check and turn a stored 1 into true and 0 into
        // false.
        _tmp_1 = _cursor.getInt(_cursorIndexOfJustCreated);
        _tmpJustCreated = _tmp_1 != 0;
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
        final boolean _tmpIsOwn;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsOwn);
        _tmpIsOwn = _tmp_2 != 0;
        final boolean _tmpInTrash;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfInTrash);
        _tmpInTrash = _tmp_3 != 0;
        final String _tmpPrevExtFolderId;
        if (_cursor.isNull(_cursorIndexOfPrevExtFolderId)) {
          _tmpPrevExtFolderId = null;
        } else {
          _tmpPrevExtFolderId = _cursor.getString(_cursorIndexOfPrevExtFolderId);
        }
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
        final String _tmpCustomJson;
        if (_cursor.isNull(_cursorIndexOfCustomJson)) {
          _tmpCustomJson = null;
        } else {
          _tmpCustomJson = _cursor.getString(_cursorIndexOfCustomJson);
        }
        final String _tmpInternalId;
        if (_cursor.isNull(_cursorIndexOfInternalId)) {
          _tmpInternalId = null;
        } else {
          _tmpInternalId = _cursor.getString(_cursorIndexOfInternalId);
        }
        final String _tmpBodyHash;
        if (_cursor.isNull(_cursorIndexOfBodyHash)) {
          _tmpBodyHash = null;
        } else {
          _tmpBodyHash = _cursor.getString(_cursorIndexOfBodyHash);
        }
        // Arguments are passed by position, so they must follow the Note constructor order;
        // swapping two of the same type, such as noteBodyId and folderId, would still compile and
        // put values in the wrong fields.
        _item = new Note(_tmpId,_tmpIsFavorite,_tmpLocationLat,_tmpLocationLon,_tmpLocationName,_tmpNoteBodyId,_tmpFolderId,_tmpNotePreviewId,_tmpName,_tmpCreatedDate,_tmpLastModifiedDate,_tmpExternalId,_tmpExternalChangeKey,_tmpJustCreated,_tmpSyncStatus,_tmpSyncStatusBeforeLock,_tmpIsOwn,_tmpInTrash,_tmpPrevExtFolderId,_tmpCloudSyncId,_tmpCloudSyncChangeKey,_tmpCustomJson,_tmpInternalId,_tmpBodyHash);
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released on every path, including when a column lookup
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Note> findByFolderId(final long folderId) {
    // note_folder_id = ? is never true for a NULL folder, so notes without a folder are not
    // returned for any folderId.
    final String _sql = "SELECT * FROM note WHERE note_folder_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, folderId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "note_note_id");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "note_is_favorite");
      final int _cursorIndexOfLocationLat = CursorUtil.getColumnIndexOrThrow(_cursor, "note_location_lat");
      final int _cursorIndexOfLocationLon = CursorUtil.getColumnIndexOrThrow(_cursor, "note_location_lon");
      final int _cursorIndexOfLocationName = CursorUtil.getColumnIndexOrThrow(_cursor, "note_location_name");
      final int _cursorIndexOfNoteBodyId = CursorUtil.getColumnIndexOrThrow(_cursor, "note_note_body_id");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "note_folder_id");
      final int _cursorIndexOfNotePreviewId = CursorUtil.getColumnIndexOrThrow(_cursor, "note_note_preview_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "note_name");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "note_created_date");
      final int _cursorIndexOfLastModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "note_lastmod_date");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "note_external_id");
      final int _cursorIndexOfExternalChangeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "note_external_change_key");
      final int _cursorIndexOfJustCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "note_just_created");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "note_sync_status");
      final int _cursorIndexOfSyncStatusBeforeLock = CursorUtil.getColumnIndexOrThrow(_cursor, "note_sync_status_before_lock");
      final int _cursorIndexOfIsOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "note_is_own");
      final int _cursorIndexOfInTrash = CursorUtil.getColumnIndexOrThrow(_cursor, "note_in_trash");
      final int _cursorIndexOfPrevExtFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "note_prev_ext_folder_id");
      final int _cursorIndexOfCloudSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "note_cloudsync_id");
      final int _cursorIndexOfCloudSyncChangeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "note_cloudsync_change_key");
      final int _cursorIndexOfCustomJson = CursorUtil.getColumnIndexOrThrow(_cursor, "note_custom_json");
      final int _cursorIndexOfInternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "note_internal_id");
      final int _cursorIndexOfBodyHash = CursorUtil.getColumnIndexOrThrow(_cursor, "note_body_hash");
      // Sized from the row count up front; a folder with no notes yields an empty list, not null.
      final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once; with no ORDER
      // BY the list order is whatever SQLite returns.
      while (_cursor.moveToNext()) {
        final Note _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final Boolean _tmpIsFavorite;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFavorite)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
        }
        _tmpIsFavorite = _tmp == null ? null : _tmp != 0;
        final Double _tmpLocationLat;
        if (_cursor.isNull(_cursorIndexOfLocationLat)) {
          _tmpLocationLat = null;
        } else {
          _tmpLocationLat = _cursor.getDouble(_cursorIndexOfLocationLat);
        }
        final Double _tmpLocationLon;
        if (_cursor.isNull(_cursorIndexOfLocationLon)) {
          _tmpLocationLon = null;
        } else {
          _tmpLocationLon = _cursor.getDouble(_cursorIndexOfLocationLon);
        }
        final String _tmpLocationName;
        if (_cursor.isNull(_cursorIndexOfLocationName)) {
          _tmpLocationName = null;
        } else {
          _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
        }
        final Long _tmpNoteBodyId;
        if (_cursor.isNull(_cursorIndexOfNoteBodyId)) {
          _tmpNoteBodyId = null;
        } else {
          _tmpNoteBodyId = _cursor.getLong(_cursorIndexOfNoteBodyId);
        }
        final Long _tmpFolderId;
        if (_cursor.isNull(_cursorIndexOfFolderId)) {
          _tmpFolderId = null;
        } else {
          _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
        }
        final Long _tmpNotePreviewId;
        if (_cursor.isNull(_cursorIndexOfNotePreviewId)) {
          _tmpNotePreviewId = null;
        } else {
          _tmpNotePreviewId = _cursor.getLong(_cursorIndexOfNotePreviewId);
        }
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
        final boolean _tmpJustCreated;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfJustCreated);
        _tmpJustCreated = _tmp_1 != 0;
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
        final boolean _tmpIsOwn;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsOwn);
        _tmpIsOwn = _tmp_2 != 0;
        final boolean _tmpInTrash;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfInTrash);
        _tmpInTrash = _tmp_3 != 0;
        final String _tmpPrevExtFolderId;
        if (_cursor.isNull(_cursorIndexOfPrevExtFolderId)) {
          _tmpPrevExtFolderId = null;
        } else {
          _tmpPrevExtFolderId = _cursor.getString(_cursorIndexOfPrevExtFolderId);
        }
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
        final String _tmpCustomJson;
        if (_cursor.isNull(_cursorIndexOfCustomJson)) {
          _tmpCustomJson = null;
        } else {
          _tmpCustomJson = _cursor.getString(_cursorIndexOfCustomJson);
        }
        final String _tmpInternalId;
        if (_cursor.isNull(_cursorIndexOfInternalId)) {
          _tmpInternalId = null;
        } else {
          _tmpInternalId = _cursor.getString(_cursorIndexOfInternalId);
        }
        final String _tmpBodyHash;
        if (_cursor.isNull(_cursorIndexOfBodyHash)) {
          _tmpBodyHash = null;
        } else {
          _tmpBodyHash = _cursor.getString(_cursorIndexOfBodyHash);
        }
        // Same positional mapping as findById; both must change together when Note gains or
        // reorders a field.
        _item = new Note(_tmpId,_tmpIsFavorite,_tmpLocationLat,_tmpLocationLon,_tmpLocationName,_tmpNoteBodyId,_tmpFolderId,_tmpNotePreviewId,_tmpName,_tmpCreatedDate,_tmpLastModifiedDate,_tmpExternalId,_tmpExternalChangeKey,_tmpJustCreated,_tmpSyncStatus,_tmpSyncStatusBeforeLock,_tmpIsOwn,_tmpInTrash,_tmpPrevExtFolderId,_tmpCloudSyncId,_tmpCloudSyncChangeKey,_tmpCustomJson,_tmpInternalId,_tmpBodyHash);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Every row has already been copied into a Note, so the list stays usable after the cursor
      // is closed.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Cursor query(final SupportSQLiteQuery query) {
    // The caller owns the cursor and closes it; rows are read lazily.
    final SupportSQLiteQuery _internalQuery = query;
    // No transaction and no column mapping here: the SQL and arguments inside query run as the
    // caller built them, and the result holds whatever columns that SQL selects.
    final Cursor _tmpResult = __db.query(_internalQuery);
    return _tmpResult;
  }
}
