/*
 * Implements NoteBodyDao on top of a single RoomDatabase, building three reusable statement
 * holders once in the constructor. Insert, update and deleteByNoteId each run one statement inside
 * a transaction that is marked successful only when the statement returns, so a thrown error rolls
 * it back in endTransaction. findByNoteId instead runs a pooled one-off query and maps at most one
 * cursor row into a NoteBody. Every method first asserts it is not running inside a suspending
 * Room transaction before touching the database.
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
import com.lormevio.notate.data.storage.db.model.NoteBody;

/**
 * Reads and writes the note bodies, one row per note.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NoteBodyDao_Impl implements NoteBodyDao {
  // Owner of every statement and transaction used below; all adapters are created against this
  // same instance.
  private final RoomDatabase __db;

  // Compiles its insert statement once and reuses it across calls.
  private final EntityInsertionAdapter<NoteBody> __insertionAdapterOfNoteBody;

  // Its handle call reports how many rows the update changed.
  private final EntityDeletionOrUpdateAdapter<NoteBody> __updateAdapterOfNoteBody;

  // Each acquire must be paired with a release so the compiled delete can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByNoteId;

  public NoteBodyDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNoteBody = new EntityInsertionAdapter<NoteBody>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // An id of 0 becomes NULL, so SQLite hands out the next AUTOINCREMENT id.
        return "INSERT OR ABORT INTO `notebody` (`notebody_id`,`notebody_data`,`notebody_plain_text`,`notebody_type`,`notebody_note_id`,`notebody_descriptions`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      // Placeholder order must match the column list in createQuery; nullable fields become SQL
      // NULL, while id and type are always bound. An entity with id 0 therefore inserts with a
      // fresh key, and an id of 7 tries to use key 7.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final NoteBody entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getData() == null) {
          statement.bindNull(2);
        } else {
          statement.bindBlob(2, entity.getData());
        }
        if (entity.getPlainText() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPlainText());
        }
        statement.bindLong(4, entity.getType());
        if (entity.getNoteId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getNoteId());
        }
        if (entity.getDescriptions() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDescriptions());
        }
      }
    };
    // Rows are matched on notebody_id, so an entity whose id is absent from the table changes
    // nothing.
    this.__updateAdapterOfNoteBody = new EntityDeletionOrUpdateAdapter<NoteBody>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE OR ABORT `notebody` SET `notebody_id` = ?,`notebody_data` = ?,`notebody_plain_text` = ?,`notebody_type` = ?,`notebody_note_id` = ?,`notebody_descriptions` = ? WHERE `notebody_id` = ?";
      }

      // Placeholders 1 to 6 repeat the insert binding, so a column change must be made in both
      // bind methods.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final NoteBody entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getData() == null) {
          statement.bindNull(2);
        } else {
          statement.bindBlob(2, entity.getData());
        }
        if (entity.getPlainText() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPlainText());
        }
        statement.bindLong(4, entity.getType());
        if (entity.getNoteId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getNoteId());
        }
        if (entity.getDescriptions() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDescriptions());
        }
        // The last placeholder is the key of the row to overwrite.
        statement.bindLong(7, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteByNoteId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM notebody WHERE notebody_note_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final NoteBody entity) {
    // Fails fast instead of issuing blocking SQL from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id; a constraint conflict under OR ABORT throws, which skips
      // setTransactionSuccessful and rolls back.
      long _result = __insertionAdapterOfNoteBody.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final NoteBody entity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Adds 0 when no row has the entity's id, so callers can detect a missing row from the
      // returned count.
      _total +=__updateAdapterOfNoteBody.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public NoteBody findByNoteId(final long noteId) {
    final String _sql = "SELECT * FROM notebody WHERE notebody_note_id = ?";
    // Borrows a pooled query sized for one argument; it goes back to the pool in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, noteId);
    __db.assertNotSuspendingTransaction();
    // No cursor copy and no cancellation signal are requested.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, throwing if the table lacks any of them.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "notebody_id");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "notebody_data");
      final int _cursorIndexOfPlainText = CursorUtil.getColumnIndexOrThrow(_cursor, "notebody_plain_text");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "notebody_type");
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "notebody_note_id");
      final int _cursorIndexOfDescriptions = CursorUtil.getColumnIndexOrThrow(_cursor, "notebody_descriptions");
      final NoteBody _result;
      // Only the first row is read: an empty result gives null, and further rows with the same
      // note id are ignored.
      if (_cursor.moveToFirst()) {
        final NoteBody _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final byte[] _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getBlob(_cursorIndexOfData);
        }
        final String _tmpPlainText;
        if (_cursor.isNull(_cursorIndexOfPlainText)) {
          _tmpPlainText = null;
        } else {
          _tmpPlainText = _cursor.getString(_cursorIndexOfPlainText);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final Long _tmpNoteId;
        if (_cursor.isNull(_cursorIndexOfNoteId)) {
          _tmpNoteId = null;
        } else {
          _tmpNoteId = _cursor.getLong(_cursorIndexOfNoteId);
        }
        final String _tmpDescriptions;
        if (_cursor.isNull(_cursorIndexOfDescriptions)) {
          _tmpDescriptions = null;
        } else {
          _tmpDescriptions = _cursor.getString(_cursorIndexOfDescriptions);
        }
        // Argument order must follow the NoteBody constructor, not the column order of the query.
        _item = new NoteBody(_tmpId,_tmpData,_tmpPlainText,_tmpType,_tmpNoteId,_tmpDescriptions);
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even if mapping throws, so the cursor is closed and the query returned to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByNoteId(final long noteId) {
    __db.assertNotSuspendingTransaction();
    // Bound before the transaction opens; the argument index starts at 1 as in SQLite.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByNoteId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, noteId);
    __db.beginTransaction();
    try {
      // The deleted-row count is discarded, so deleting for a note with no body succeeds silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after the transaction ends, making the statement available to the next call.
      __preparedStmtOfDeleteByNoteId.release(_stmt);
    }
  }
}
