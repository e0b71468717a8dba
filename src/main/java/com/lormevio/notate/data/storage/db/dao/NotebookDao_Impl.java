/*
 * Maps Notebook objects to and from the notebook table through one insertion adapter, one update
 * adapter, one shared DELETE statement and two read paths. Both adapters bind the same twelve
 * columns in the same order, and the update binds the id once more for its WHERE clause. Each
 * write runs inside a transaction that is opened and ended around its statement. findById and
 * findAll read through a pooled query and convert each cursor row, column by column, into a
 * Notebook.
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
import com.lormevio.notate.data.storage.db.model.Notebook;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes notebook rows. Every call runs on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NotebookDao_Impl implements NotebookDao {
  // The database that owns the connection, the transactions and the statement caches used by every
  // method here.
  private final RoomDatabase __db;

  // Reusable INSERT statement; insert rebinds it for each entity.
  private final EntityInsertionAdapter<Notebook> __insertionAdapterOfNotebook;

  // Reusable UPDATE statement keyed on the notebook id; update rebinds it for each entity.
  private final EntityDeletionOrUpdateAdapter<Notebook> __updateAdapterOfNotebook;

  // Reusable DELETE-by-id statement. It is acquired and released around each deleteById call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public NotebookDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The SQL names twelve columns and bind fills them by position, so adding a column means
    // changing the column list, the placeholder count and bind together.
    this.__insertionAdapterOfNotebook = new EntityInsertionAdapter<Notebook>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // An id of 0 becomes NULL, so SQLite hands out the next AUTOINCREMENT id.
        return "INSERT OR ABORT INTO `notebook` (`notebook_notebook_id`,`notebook_external_password`,`notebook_external_url`,`notebook_external_user`,`notebook_created_date`,`notebook_lastmod_date`,`notebook_name`,`notebook_sync_status`,`notebook_type`,`notebook_external_email`,`notebook_tasks_sync_status`,`server_version`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Notebook entity) {
        // A non-zero id that already exists aborts the insert with a constraint exception; the
        // existing row is not overwritten.
        statement.bindLong(1, entity.getId());
        // Each string field is checked for null first, because bindString takes no null; a null
        // field is stored as SQL NULL.
        if (entity.getExternalPassword() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getExternalPassword());
        }
        if (entity.getExternalUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getExternalUrl());
        }
        if (entity.getExternalUser() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getExternalUser());
        }
        if (entity.getCreatedDate() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getCreatedDate());
        }
        if (entity.getLastModifiedDate() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getLastModifiedDate());
        }
        if (entity.getName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getName());
        }
        // Sync status and type are primitive ints, bound directly with no NULL case.
        statement.bindLong(8, entity.getSyncStatus());
        statement.bindLong(9, entity.getType());
        if (entity.getExternalEmail() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getExternalEmail());
        }
        // Tasks sync status is likewise a primitive int and fills placeholder 11, between the
        // email and the server version.
        statement.bindLong(11, entity.getTasksSyncStatus());
        // Server version is stored as a string column, bound with bindString when present and as
        // NULL otherwise.
        if (entity.getServerVersion() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getServerVersion());
        }
      }
    };
    // Uses the same twelve bindings as insert, then binds the id again for the WHERE clause.
    this.__updateAdapterOfNotebook = new EntityDeletionOrUpdateAdapter<Notebook>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE OR ABORT `notebook` SET `notebook_notebook_id` = ?,`notebook_external_password` = ?,`notebook_external_url` = ?,`notebook_external_user` = ?,`notebook_created_date` = ?,`notebook_lastmod_date` = ?,`notebook_name` = ?,`notebook_sync_status` = ?,`notebook_type` = ?,`notebook_external_email` = ?,`notebook_tasks_sync_status` = ?,`server_version` = ? WHERE `notebook_notebook_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Notebook entity) {
        // The id in the SET list is the same value the WHERE clause matches on: an entity with id
        // 5 sets the id to 5 where the id is 5, so the key never changes.
        statement.bindLong(1, entity.getId());
        if (entity.getExternalPassword() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getExternalPassword());
        }
        if (entity.getExternalUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getExternalUrl());
        }
        if (entity.getExternalUser() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getExternalUser());
        }
        if (entity.getCreatedDate() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getCreatedDate());
        }
        if (entity.getLastModifiedDate() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getLastModifiedDate());
        }
        if (entity.getName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getName());
        }
        statement.bindLong(8, entity.getSyncStatus());
        statement.bindLong(9, entity.getType());
        if (entity.getExternalEmail() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getExternalEmail());
        }
        statement.bindLong(11, entity.getTasksSyncStatus());
        if (entity.getServerVersion() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getServerVersion());
        }
        // The last placeholder is the key of the row to overwrite.
        statement.bindLong(13, entity.getId());
      }
    };
    // Deleting an id that does not exist affects no rows and throws nothing.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM notebook WHERE notebook_notebook_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Notebook entity) {
    // Stops the call if it comes from a coroutine context inherited from a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // Nests inside any transaction the caller already holds; the outer transaction then decides
    // whether this insert is kept.
    __db.beginTransaction();
    try {
      // Returns the rowid SQLite reports for the new row; a key conflict throws before the
      // transaction is marked successful.
      long _result = __insertionAdapterOfNotebook.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Ends the transaction on every path, committing only if setTransactionSuccessful ran.
      __db.endTransaction();
    }
  }

  @Override
  public int update(final Notebook entity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Adds the affected-row count from handle: 1 if a notebook with this id was found and
      // rewritten, 0 if none was, so callers can test for 0 to detect a missing row.
      _total +=__updateAdapterOfNotebook.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after it ends, so
    // it is not handed back while it may still be running.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The row count executeUpdateDelete returns is discarded, so this method does not report
      // whether a notebook existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public Notebook findById(final long id) {
    final String _sql = "SELECT * FROM notebook WHERE notebook_notebook_id = ?";
    // Pooled query with one argument slot; the finally block releases it once the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // false leaves the cursor uncopied and null supplies no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All twelve indexes are looked up by name before any row is read; if the table lacks one of
      // these columns, the lookup throws and no Notebook is built.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_notebook_id");
      final int _cursorIndexOfExternalPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_external_password");
      final int _cursorIndexOfExternalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_external_url");
      final int _cursorIndexOfExternalUser = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_external_user");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_created_date");
      final int _cursorIndexOfLastModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_lastmod_date");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_name");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_sync_status");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_type");
      final int _cursorIndexOfExternalEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_external_email");
      final int _cursorIndexOfTasksSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_tasks_sync_status");
      final int _cursorIndexOfServerVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "server_version");
      final Notebook _result;
      // At most one row becomes a Notebook; with no match the method returns null.
      if (_cursor.moveToFirst()) {
        final Notebook _item;
        final long _tmpId;
        // The id is read without a null check because it is the key the query matched on.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpExternalPassword;
        // Each nullable string column is tested with isNull first, so SQL NULL reaches the
        // Notebook as null.
        if (_cursor.isNull(_cursorIndexOfExternalPassword)) {
          _tmpExternalPassword = null;
        } else {
          _tmpExternalPassword = _cursor.getString(_cursorIndexOfExternalPassword);
        }
        final String _tmpExternalUrl;
        if (_cursor.isNull(_cursorIndexOfExternalUrl)) {
          _tmpExternalUrl = null;
        } else {
          _tmpExternalUrl = _cursor.getString(_cursorIndexOfExternalUrl);
        }
        final String _tmpExternalUser;
        if (_cursor.isNull(_cursorIndexOfExternalUser)) {
          _tmpExternalUser = null;
        } else {
          _tmpExternalUser = _cursor.getString(_cursorIndexOfExternalUser);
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
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpSyncStatus;
        // Sync status, type and tasks sync status are read with getInt and no null check, matching
        // the primitive fields they fill.
        _tmpSyncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpExternalEmail;
        if (_cursor.isNull(_cursorIndexOfExternalEmail)) {
          _tmpExternalEmail = null;
        } else {
          _tmpExternalEmail = _cursor.getString(_cursorIndexOfExternalEmail);
        }
        final int _tmpTasksSyncStatus;
        _tmpTasksSyncStatus = _cursor.getInt(_cursorIndexOfTasksSyncStatus);
        final String _tmpServerVersion;
        if (_cursor.isNull(_cursorIndexOfServerVersion)) {
          _tmpServerVersion = null;
        } else {
          _tmpServerVersion = _cursor.getString(_cursorIndexOfServerVersion);
        }
        // The constructor arguments follow the same twelve-column order as the bindings. Swapping
        // two string arguments would still compile and would quietly swap the fields.
        _item = new Notebook(_tmpId,_tmpExternalPassword,_tmpExternalUrl,_tmpExternalUser,_tmpCreatedDate,_tmpLastModifiedDate,_tmpName,_tmpSyncStatus,_tmpType,_tmpExternalEmail,_tmpTasksSyncStatus,_tmpServerVersion);
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both cleanups run even if reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Notebook> findAll() {
    // Rows come back sorted by ascending id: ids 3, 1, 2 in the table yield notebooks 1, 2, 3.
    final String _sql = "SELECT * FROM notebook ORDER BY notebook_notebook_id";
    // Takes zero argument slots, since this query has no parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_notebook_id");
      final int _cursorIndexOfExternalPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_external_password");
      final int _cursorIndexOfExternalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_external_url");
      final int _cursorIndexOfExternalUser = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_external_user");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_created_date");
      final int _cursorIndexOfLastModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_lastmod_date");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_name");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_sync_status");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_type");
      final int _cursorIndexOfExternalEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_external_email");
      final int _cursorIndexOfTasksSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_tasks_sync_status");
      final int _cursorIndexOfServerVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "server_version");
      // The list is presized to the row count and stays empty, not null, when the table has no
      // notebooks.
      final List<Notebook> _result = new ArrayList<Notebook>(_cursor.getCount());
      // moveToNext starts before the first row and visits each row exactly once, in the query's id
      // order.
      while (_cursor.moveToNext()) {
        final Notebook _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpExternalPassword;
        if (_cursor.isNull(_cursorIndexOfExternalPassword)) {
          _tmpExternalPassword = null;
        } else {
          _tmpExternalPassword = _cursor.getString(_cursorIndexOfExternalPassword);
        }
        final String _tmpExternalUrl;
        if (_cursor.isNull(_cursorIndexOfExternalUrl)) {
          _tmpExternalUrl = null;
        } else {
          _tmpExternalUrl = _cursor.getString(_cursorIndexOfExternalUrl);
        }
        final String _tmpExternalUser;
        if (_cursor.isNull(_cursorIndexOfExternalUser)) {
          _tmpExternalUser = null;
        } else {
          _tmpExternalUser = _cursor.getString(_cursorIndexOfExternalUser);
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
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpSyncStatus;
        _tmpSyncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpExternalEmail;
        if (_cursor.isNull(_cursorIndexOfExternalEmail)) {
          _tmpExternalEmail = null;
        } else {
          _tmpExternalEmail = _cursor.getString(_cursorIndexOfExternalEmail);
        }
        final int _tmpTasksSyncStatus;
        _tmpTasksSyncStatus = _cursor.getInt(_cursorIndexOfTasksSyncStatus);
        final String _tmpServerVersion;
        if (_cursor.isNull(_cursorIndexOfServerVersion)) {
          _tmpServerVersion = null;
        } else {
          _tmpServerVersion = _cursor.getString(_cursorIndexOfServerVersion);
        }
        // Each row becomes a new Notebook appended in cursor order, so the list keeps the ORDER
        // BY.
        _item = new Notebook(_tmpId,_tmpExternalPassword,_tmpExternalUrl,_tmpExternalUser,_tmpCreatedDate,_tmpLastModifiedDate,_tmpName,_tmpSyncStatus,_tmpType,_tmpExternalEmail,_tmpTasksSyncStatus,_tmpServerVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if building a Notebook throws
      // partway through the rows.
      _cursor.close();
      _statement.release();
    }
  }
}
