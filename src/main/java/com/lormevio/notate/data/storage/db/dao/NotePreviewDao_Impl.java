/*
 * Implements the preview operations over a RoomDatabase. Two entity adapters turn a NotePreview
 * into bound placeholders for INSERT and UPDATE, two shared statements handle the deletes, and the
 * lookup maps cursor columns back into a NotePreview. Each write opens a transaction on the shared
 * database and marks it successful only after the statement returns, so a thrown exception rolls
 * the change back. The lookup runs without a transaction and returns null when no row matches.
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
import com.lormevio.notate.data.storage.db.model.NotePreview;

/**
 * Reads and writes the note preview rows, one per note.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NotePreviewDao_Impl implements NotePreviewDao {
  // The database that supplies compiled statements and transactions; the adapters and shared
  // statements below are all built on it.
  private final RoomDatabase __db;

  // Holds the INSERT statement for reuse across calls; its bind fills the four placeholders in the
  // order the column list names them.
  private final EntityInsertionAdapter<NotePreview> __insertionAdapterOfNotePreview;

  private final EntityDeletionOrUpdateAdapter<NotePreview> __updateAdapterOfNotePreview;

  // The shared DELETE statements. acquire hands back a cached compiled statement when it is free,
  // and every acquire is paired with a release so the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByNoteId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public NotePreviewDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotePreview = new EntityInsertionAdapter<NotePreview>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // An id of 0 becomes NULL, so SQLite hands out the next AUTOINCREMENT id.
        return "INSERT OR ABORT INTO `notepreview` (`notepreview_id`,`notepreview_path`,`notepreview_created_date`,`notepreview_note_id`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final NotePreview entity) {
        // An id that already exists in the table makes INSERT OR ABORT throw a constraint
        // exception rather than overwrite that row.
        statement.bindLong(1, entity.getId());
        // Each nullable field gets its own branch because bindString and bindLong take no null, so
        // a null path, created date or note id is stored as SQL NULL.
        if (entity.getPath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getPath());
        }
        if (entity.getCreatedDate() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCreatedDate());
        }
        if (entity.getNoteId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getNoteId());
        }
      }
    };
    this.__updateAdapterOfNotePreview = new EntityDeletionOrUpdateAdapter<NotePreview>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE OR ABORT `notepreview` SET `notepreview_id` = ?,`notepreview_path` = ?,`notepreview_created_date` = ?,`notepreview_note_id` = ? WHERE `notepreview_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final NotePreview entity) {
        // Placeholder 1 sets the id column to the same value the WHERE clause matches on, so an
        // update rewrites path, date and note id but keeps the key.
        statement.bindLong(1, entity.getId());
        if (entity.getPath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getPath());
        }
        if (entity.getCreatedDate() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCreatedDate());
        }
        if (entity.getNoteId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getNoteId());
        }
        // The last placeholder is the key of the row to overwrite.
        statement.bindLong(5, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteByNoteId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM notepreview WHERE notepreview_note_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM notepreview";
        return _query;
      }
    };
  }

  @Override
  public long insert(final NotePreview entity) {
    // Stops the call if it comes from a coroutine context inherited from a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // If the caller already holds a transaction, this one nests inside it, and the outer
    // transaction decides whether the insert is kept.
    __db.beginTransaction();
    try {
      // Returns the rowid SQLite reports for the new row; a key conflict throws here, before the
      // transaction is marked successful.
      long _result = __insertionAdapterOfNotePreview.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both paths; if setTransactionSuccessful was never reached, the insert is rolled
      // back.
      __db.endTransaction();
    }
  }

  @Override
  public int update(final NotePreview entity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed: 1 when a row with the entity's id exists and 0
      // when none does, in which case the table is left untouched.
      _total +=__updateAdapterOfNotePreview.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public NotePreview findByNoteId(final long noteId) {
    final String _sql = "SELECT * FROM notepreview WHERE notepreview_note_id = ?";
    // Borrows a pooled query with one argument slot, which goes back to the pool in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, noteId);
    __db.assertNotSuspendingTransaction();
    // false leaves the cursor uncopied and null supplies no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name, and a missing column throws, so renaming a column
      // without changing these strings fails at the first lookup.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "notepreview_id");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "notepreview_path");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "notepreview_created_date");
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "notepreview_note_id");
      final NotePreview _result;
      // Only the first row is read. With no match the result is null, and any further rows for the
      // same note id are ignored.
      if (_cursor.moveToFirst()) {
        final NotePreview _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        final String _tmpCreatedDate;
        if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
          _tmpCreatedDate = null;
        } else {
          _tmpCreatedDate = _cursor.getString(_cursorIndexOfCreatedDate);
        }
        final Long _tmpNoteId;
        if (_cursor.isNull(_cursorIndexOfNoteId)) {
          _tmpNoteId = null;
        } else {
          _tmpNoteId = _cursor.getLong(_cursorIndexOfNoteId);
        }
        // The four values are passed in the NotePreview constructor's order: id, path, created
        // date, note id.
        _item = new NotePreview(_tmpId,_tmpPath,_tmpCreatedDate,_tmpNoteId);
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both cleanups run even when mapping a column throws, so neither the cursor nor the pooled
      // query is left open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByNoteId(final long noteId) {
    __db.assertNotSuspendingTransaction();
    // The note id is bound before the transaction starts; a note id with no rows deletes nothing
    // and raises no error.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByNoteId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, noteId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction in the finally block, so the statement returns to its
      // holder even if the delete throws.
      __preparedStmtOfDeleteByNoteId.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every preview row in one statement; on an empty table it affects nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
