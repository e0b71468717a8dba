/*
 * Implements the attachment queries on a RoomDatabase. The statements for insert, update and both
 * deletes are built once in the constructor and then reused. Each write runs in its own
 * transaction, which is committed only when the statement returns normally. Reads bind their
 * arguments into a pooled query, find columns by name and copy each row into an Attachment field
 * by field; in finally they close the cursor and give the query back. Every method first checks
 * that it is not running inside a suspending transaction.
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
import com.lormevio.notate.data.storage.db.model.Attachment;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes attachment rows. An attachment is found in its note by either its
 * Exchange id or its local id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AttachmentDao_Impl implements AttachmentDao {
  // All statements, transactions and queries in this class go through this database.
  private final RoomDatabase __db;

  // Builds the INSERT once and fills it on each call through bind.
  private final EntityInsertionAdapter<Attachment> __insertionAdapterOfAttachment;

  // Used only by update; its bind also fills the key in the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<Attachment> __updateAdapterOfAttachment;

  // Shared statements are compiled once and lent out by acquire, so each use must release them
  // afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByNoteId;

  public AttachmentDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The INSERT uses OR ABORT, so it fails rather than overwriting when the id already exists.
    this.__insertionAdapterOfAttachment = new EntityInsertionAdapter<Attachment>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // An id of 0 becomes NULL, so SQLite hands out the next AUTOINCREMENT id.
        return "INSERT OR ABORT INTO `attachment` (`attachment_id`,`attachment_internal_id`,`attachment_external_id`,`attachment_name`,`attachment_description`,`attachment_location`,`attachment_type`,`attachment_note_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      // Bind indexes follow the column order in createQuery. Moving a column there without moving
      // its bind call would store values in the wrong columns.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Attachment entity) {
        // The id is a plain long and is bound as it is; only the other columns can be NULL.
        statement.bindLong(1, entity.getId());
        // Each nullable field is checked first, because bindString rejects null and bindLong needs
        // an unboxed value. A null field is stored as SQL NULL.
        if (entity.getInternalId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getInternalId());
        }
        if (entity.getExternalId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getExternalId());
        }
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDescription());
        }
        if (entity.getLocation() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getLocation());
        }
        if (entity.getType() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getType());
        }
        // noteId is a nullable Long, so an attachment can be stored with no note. Such rows are
        // never matched by the note-based queries or by deleteByNoteId.
        if (entity.getNoteId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getNoteId());
        }
      }
    };
    // Matches the row by the entity's id, so the entity must already be stored for the update to
    // change anything.
    this.__updateAdapterOfAttachment = new EntityDeletionOrUpdateAdapter<Attachment>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Every column, the id included, is set to the entity's current values; a field left null
        // in the entity overwrites the stored value with NULL.
        return "UPDATE OR ABORT `attachment` SET `attachment_id` = ?,`attachment_internal_id` = ?,`attachment_external_id` = ?,`attachment_name` = ?,`attachment_description` = ?,`attachment_location` = ?,`attachment_type` = ?,`attachment_note_id` = ? WHERE `attachment_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Attachment entity) {
        // The same id fills the first placeholder as the new key value, so the key is rewritten to
        // itself.
        statement.bindLong(1, entity.getId());
        if (entity.getInternalId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getInternalId());
        }
        if (entity.getExternalId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getExternalId());
        }
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDescription());
        }
        if (entity.getLocation() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getLocation());
        }
        if (entity.getType() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getType());
        }
        if (entity.getNoteId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getNoteId());
        }
        // The last placeholder is the key of the row to overwrite.
        statement.bindLong(9, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM attachment WHERE attachment_id = ?";
        return _query;
      }
    };
    // Deletes by the note column instead of the key, so one call can remove many rows.
    this.__preparedStmtOfDeleteByNoteId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM attachment WHERE attachment_note_id = ?";
        return _query;
      }
    };
  }

  // Returns the row id SQLite assigned. An id clash aborts the insert with an exception, and the
  // transaction is rolled back.
  @Override
  public long insert(final Attachment entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAttachment.insertAndReturnId(entity);
      // The transaction is marked successful only after the insert returns, so an exception skips
      // this step and endTransaction rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns how many rows changed: 1 when a row has the entity's id, and 0 when none does, in
  // which case nothing is inserted.
  @Override
  public int update(final Attachment entity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle runs the UPDATE once for this entity and returns its changed-row count.
      _total +=__updateAdapterOfAttachment.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Deleting an id that is not stored changes no rows and is not an error.
  @Override
  public void deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released in finally, so an exception in executeUpdateDelete still returns
      // it for reuse.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  // Returns null when no row has this id; the id is the key, so at most one row can match.
  @Override
  public Attachment findById(final long id) {
    final String _sql = "SELECT * FROM attachment WHERE attachment_id = ?";
    // The pooled query is sized for one argument and must be released, which the finally block
    // does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so their order in the table does not matter; a missing column
      // throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_id");
      final int _cursorIndexOfInternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_internal_id");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_external_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_description");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_location");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_type");
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_note_id");
      final Attachment _result;
      // moveToFirst is false on an empty result, which leaves the result null.
      if (_cursor.moveToFirst()) {
        final Attachment _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpInternalId;
        if (_cursor.isNull(_cursorIndexOfInternalId)) {
          _tmpInternalId = null;
        } else {
          _tmpInternalId = _cursor.getString(_cursorIndexOfInternalId);
        }
        final String _tmpExternalId;
        if (_cursor.isNull(_cursorIndexOfExternalId)) {
          _tmpExternalId = null;
        } else {
          _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpLocation;
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _tmpLocation = null;
        } else {
          _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        }
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final Long _tmpNoteId;
        // The isNull check keeps a NULL note id as null rather than a number read from an empty
        // cell.
        if (_cursor.isNull(_cursorIndexOfNoteId)) {
          _tmpNoteId = null;
        } else {
          _tmpNoteId = _cursor.getLong(_cursorIndexOfNoteId);
        }
        // The arguments follow the Attachment constructor's parameter order: id, internal id,
        // external id, name, description, location, type, note id.
        _item = new Attachment(_tmpId,_tmpInternalId,_tmpExternalId,_tmpName,_tmpDescription,_tmpLocation,_tmpType,_tmpNoteId);
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every attachment of the note, lowest id first, or an empty list when the note has
  // none.
  @Override
  public List<Attachment> findByNoteId(final long noteId) {
    final String _sql = "SELECT * FROM attachment WHERE attachment_note_id = ? ORDER BY attachment_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, noteId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_id");
      final int _cursorIndexOfInternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_internal_id");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_external_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_description");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_location");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_type");
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_note_id");
      // The list is sized to the row count up front.
      final List<Attachment> _result = new ArrayList<Attachment>(_cursor.getCount());
      // The cursor starts before the first row, so the loop reads row one first and stops after
      // the last row.
      while (_cursor.moveToNext()) {
        final Attachment _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpInternalId;
        if (_cursor.isNull(_cursorIndexOfInternalId)) {
          _tmpInternalId = null;
        } else {
          _tmpInternalId = _cursor.getString(_cursorIndexOfInternalId);
        }
        final String _tmpExternalId;
        if (_cursor.isNull(_cursorIndexOfExternalId)) {
          _tmpExternalId = null;
        } else {
          _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpLocation;
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _tmpLocation = null;
        } else {
          _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        }
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final Long _tmpNoteId;
        if (_cursor.isNull(_cursorIndexOfNoteId)) {
          _tmpNoteId = null;
        } else {
          _tmpNoteId = _cursor.getLong(_cursorIndexOfNoteId);
        }
        // Each pass builds a fresh Attachment, so the list holds one object per row.
        _item = new Attachment(_tmpId,_tmpInternalId,_tmpExternalId,_tmpName,_tmpDescription,_tmpLocation,_tmpType,_tmpNoteId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // When several rows match, only the first row the cursor returns is used, and the query has no
  // ORDER BY. For example, with note 5 and "a1", a row under note 5 whose external id or internal
  // id is a1 qualifies.
  @Override
  public Attachment findByIdInNote(final long noteId, final String externalOrInternalId) {
    final String _sql = "SELECT * FROM attachment WHERE attachment_note_id = ? AND (attachment_external_id = ? OR attachment_internal_id = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, noteId);
    // The same value is bound to the second and the third placeholder, one for each id column.
    _argIndex = 2;
    if (externalOrInternalId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, externalOrInternalId);
    }
    _argIndex = 3;
    if (externalOrInternalId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, externalOrInternalId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_id");
      final int _cursorIndexOfInternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_internal_id");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_external_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_description");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_location");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_type");
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_note_id");
      final Attachment _result;
      // Only the first row is read; any further matches are left unread.
      if (_cursor.moveToFirst()) {
        final Attachment _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpInternalId;
        if (_cursor.isNull(_cursorIndexOfInternalId)) {
          _tmpInternalId = null;
        } else {
          _tmpInternalId = _cursor.getString(_cursorIndexOfInternalId);
        }
        final String _tmpExternalId;
        if (_cursor.isNull(_cursorIndexOfExternalId)) {
          _tmpExternalId = null;
        } else {
          _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpLocation;
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _tmpLocation = null;
        } else {
          _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        }
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final Long _tmpNoteId;
        if (_cursor.isNull(_cursorIndexOfNoteId)) {
          _tmpNoteId = null;
        } else {
          _tmpNoteId = _cursor.getLong(_cursorIndexOfNoteId);
        }
        _item = new Attachment(_tmpId,_tmpInternalId,_tmpExternalId,_tmpName,_tmpDescription,_tmpLocation,_tmpType,_tmpNoteId);
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Removes all attachments of the note in one statement; a note with none changes nothing.
  @Override
  public void deleteByNoteId(final long noteId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByNoteId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, noteId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // finally returns the shared statement even if the delete throws.
      __preparedStmtOfDeleteByNoteId.release(_stmt);
    }
  }
}
