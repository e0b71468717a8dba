/*
 * Maps Task objects onto the task table's thirty-six columns. An insertion adapter and an update
 * adapter bind the same columns in the same order, and the update binds the id a second time for
 * its WHERE clause. Two shared DELETE statements remove one task by id or every task in a folder.
 * Each write runs inside its own transaction, which commits only after the statement succeeds.
 * findById reads one row back column by column, and query passes caller-supplied SQL straight to
 * the database with no mapping.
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
import com.lormevio.notate.data.storage.db.model.Task;

/**
 * Reads and writes task rows. query hands back a live cursor for the lists, which the
 * caller closes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TaskDao_Impl implements TaskDao {
  // The database that owns the connection, the transactions and the statement caches used by every
  // method here.
  private final RoomDatabase __db;

  // Reusable INSERT statement covering all thirty-six columns; insert rebinds it for each task.
  private final EntityInsertionAdapter<Task> __insertionAdapterOfTask;

  // Reusable UPDATE statement keyed on the task id; update rebinds it for each task.
  private final EntityDeletionOrUpdateAdapter<Task> __updateAdapterOfTask;

  // Reusable DELETE statement for a single task id.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Reusable DELETE statement for every task in one folder.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByFolderId;

  public TaskDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Thirty-six column names pair with thirty-six placeholders filled by position in bind. A
    // column added to the list needs its placeholder and its bind call at the same index.
    this.__insertionAdapterOfTask = new EntityInsertionAdapter<Task>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // An id of 0 becomes NULL, so SQLite hands out the next AUTOINCREMENT id.
        return "INSERT OR ABORT INTO `task` (`task_task_id`,`task_body`,`task_plain_text`,`task_folder_id`,`task_importance`,`task_task_status`,`task_due_date`,`task_due_date_sorted`,`task_start_date`,`task_complete_date`,`task_is_reminder_set`,`task_reminder_due_date`,`task_name`,`task_created_date`,`task_lastmod_date`,`task_external_id`,`task_external_change_key`,`task_just_created`,`task_sync_status`,`task_sync_status_before_lock`,`task_in_trash`,`task_prev_ext_folder_id`,`task_order_id`,`task_internal_id`,`task_custom_json`,`task_is_own`,`task_reccurence`,`task_reccurence_interval`,`task_reccurence_days_of_week`,`task_reccurence_day_of_month`,`task_reccurence_day_of_week_index`,`task_reccurence_month`,`task_reccurence_start_date`,`task_reccurence_end_date`,`task_cloudsync_id`,`task_cloudsync_change_key`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Task entity) {
        // Placeholder 1 is the id. An id already in use aborts the insert with a constraint
        // exception instead of replacing that task.
        statement.bindLong(1, entity.getId());
        // Body and plain text are separate string columns; each is stored as NULL when its field
        // is null, because bindString takes no null.
        if (entity.getBody() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getBody());
        }
        if (entity.getPlainText() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPlainText());
        }
        // Folder id is a nullable Long, so a task with no folder is stored with NULL, and
        // deleteByFolderId never removes it for any folder.
        if (entity.getFolderId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getFolderId());
        }
        // Importance and task status are primitive ints, bound with no null branch.
        statement.bindLong(5, entity.getImportance());
        statement.bindLong(6, entity.getTaskStatus());
        // Dates are bound as strings exactly as the entity holds them; no format is checked or
        // converted here.
        if (entity.getDueDate() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDueDate());
        }
        // The sorted due date is its own string column, written as given and not derived from the
        // due date here.
        if (entity.getDueDateSorted() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDueDateSorted());
        }
        if (entity.getStartDate() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getStartDate());
        }
        if (entity.getCompleteDate() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCompleteDate());
        }
        // Booleans are stored as integers, true as 1 and false as 0.
        final int _tmp = entity.isReminderSet() ? 1 : 0;
        statement.bindLong(11, _tmp);
        if (entity.getReminderDueDate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getReminderDueDate());
        }
        if (entity.getName() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getName());
        }
        if (entity.getCreatedDate() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getCreatedDate());
        }
        if (entity.getLastModifiedDate() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getLastModifiedDate());
        }
        if (entity.getExternalId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getExternalId());
        }
        if (entity.getExternalChangeKey() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getExternalChangeKey());
        }
        // The just-created flag uses the same 1-or-0 encoding; so do in-trash at placeholder 21
        // and is-own at placeholder 26.
        final int _tmp_1 = entity.getJustCreated() ? 1 : 0;
        statement.bindLong(18, _tmp_1);
        // Sync status and its copy taken before lock are nullable integers, so NULL stays distinct
        // from any status value such as 0.
        if (entity.getSyncStatus() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.getSyncStatus());
        }
        if (entity.getSyncStatusBeforeLock() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getSyncStatusBeforeLock());
        }
        final int _tmp_2 = entity.getInTrash() ? 1 : 0;
        statement.bindLong(21, _tmp_2);
        // The previous external folder id is a string column, unlike the numeric folder id at
        // placeholder 4.
        if (entity.getPrevExtFolderId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getPrevExtFolderId());
        }
        // Order id is a nullable Long; a task without one is stored with NULL.
        if (entity.getOrderId() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, entity.getOrderId());
        }
        if (entity.getInternalId() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getInternalId());
        }
        // Custom JSON is stored as a plain string; it is neither parsed nor validated here.
        if (entity.getCustomJson() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getCustomJson());
        }
        final int _tmp_3 = entity.isOwn() ? 1 : 0;
        statement.bindLong(26, _tmp_3);
        // The recurrence kind is a primitive int and is always bound, while the recurrence detail
        // fields after it are each nullable.
        statement.bindLong(27, entity.getReccurence());
        if (entity.getReccurenceInterval() == null) {
          statement.bindNull(28);
        } else {
          statement.bindLong(28, entity.getReccurenceInterval());
        }
        // Days of week is kept as a string, while day of month, week index and month are nullable
        // integers at placeholders 30 to 32.
        if (entity.getReccurenceDaysOfWeek() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getReccurenceDaysOfWeek());
        }
        if (entity.getReccurenceDayOfMonth() == null) {
          statement.bindNull(30);
        } else {
          statement.bindLong(30, entity.getReccurenceDayOfMonth());
        }
        if (entity.getReccurenceDayOfWeekIndex() == null) {
          statement.bindNull(31);
        } else {
          statement.bindLong(31, entity.getReccurenceDayOfWeekIndex());
        }
        if (entity.getReccurenceMonth() == null) {
          statement.bindNull(32);
        } else {
          statement.bindLong(32, entity.getReccurenceMonth());
        }
        // The recurrence start and end dates are strings, bound as given or as NULL.
        if (entity.getReccurenceStartDate() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, entity.getReccurenceStartDate());
        }
        if (entity.getReccurenceEndDate() == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, entity.getReccurenceEndDate());
        }
        // Cloud sync id is a nullable Long at placeholder 35, and its change key a nullable string
        // at 36, the last column.
        if (entity.getCloudSyncId() == null) {
          statement.bindNull(35);
        } else {
          statement.bindLong(35, entity.getCloudSyncId());
        }
        if (entity.getCloudSyncChangeKey() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getCloudSyncChangeKey());
        }
      }
    };
    // Uses the same thirty-six bindings as insert, in the same order, then binds the id once more
    // as placeholder 37 for the WHERE clause.
    this.__updateAdapterOfTask = new EntityDeletionOrUpdateAdapter<Task>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE OR ABORT `task` SET `task_task_id` = ?,`task_body` = ?,`task_plain_text` = ?,`task_folder_id` = ?,`task_importance` = ?,`task_task_status` = ?,`task_due_date` = ?,`task_due_date_sorted` = ?,`task_start_date` = ?,`task_complete_date` = ?,`task_is_reminder_set` = ?,`task_reminder_due_date` = ?,`task_name` = ?,`task_created_date` = ?,`task_lastmod_date` = ?,`task_external_id` = ?,`task_external_change_key` = ?,`task_just_created` = ?,`task_sync_status` = ?,`task_sync_status_before_lock` = ?,`task_in_trash` = ?,`task_prev_ext_folder_id` = ?,`task_order_id` = ?,`task_internal_id` = ?,`task_custom_json` = ?,`task_is_own` = ?,`task_reccurence` = ?,`task_reccurence_interval` = ?,`task_reccurence_days_of_week` = ?,`task_reccurence_day_of_month` = ?,`task_reccurence_day_of_week_index` = ?,`task_reccurence_month` = ?,`task_reccurence_start_date` = ?,`task_reccurence_end_date` = ?,`task_cloudsync_id` = ?,`task_cloudsync_change_key` = ? WHERE `task_task_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Task entity) {
        // The id in the SET list equals the id in the WHERE clause, so an update rewrites every
        // column of the matched task except, in effect, its key.
        statement.bindLong(1, entity.getId());
        if (entity.getBody() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getBody());
        }
        if (entity.getPlainText() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPlainText());
        }
        if (entity.getFolderId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getFolderId());
        }
        statement.bindLong(5, entity.getImportance());
        statement.bindLong(6, entity.getTaskStatus());
        if (entity.getDueDate() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDueDate());
        }
        if (entity.getDueDateSorted() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDueDateSorted());
        }
        if (entity.getStartDate() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getStartDate());
        }
        if (entity.getCompleteDate() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCompleteDate());
        }
        // Placeholders 11, 18, 21 and 26 carry the four boolean flags as 1 or 0, just as in the
        // insert binding.
        final int _tmp = entity.isReminderSet() ? 1 : 0;
        statement.bindLong(11, _tmp);
        if (entity.getReminderDueDate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getReminderDueDate());
        }
        if (entity.getName() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getName());
        }
        if (entity.getCreatedDate() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getCreatedDate());
        }
        if (entity.getLastModifiedDate() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getLastModifiedDate());
        }
        if (entity.getExternalId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getExternalId());
        }
        if (entity.getExternalChangeKey() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getExternalChangeKey());
        }
        final int _tmp_1 = entity.getJustCreated() ? 1 : 0;
        statement.bindLong(18, _tmp_1);
        if (entity.getSyncStatus() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.getSyncStatus());
        }
        if (entity.getSyncStatusBeforeLock() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getSyncStatusBeforeLock());
        }
        final int _tmp_2 = entity.getInTrash() ? 1 : 0;
        statement.bindLong(21, _tmp_2);
        if (entity.getPrevExtFolderId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getPrevExtFolderId());
        }
        if (entity.getOrderId() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, entity.getOrderId());
        }
        if (entity.getInternalId() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getInternalId());
        }
        if (entity.getCustomJson() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getCustomJson());
        }
        final int _tmp_3 = entity.isOwn() ? 1 : 0;
        statement.bindLong(26, _tmp_3);
        // The recurrence kind is bound unconditionally here too, so every updated row gets a
        // concrete recurrence value.
        statement.bindLong(27, entity.getReccurence());
        if (entity.getReccurenceInterval() == null) {
          statement.bindNull(28);
        } else {
          statement.bindLong(28, entity.getReccurenceInterval());
        }
        if (entity.getReccurenceDaysOfWeek() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getReccurenceDaysOfWeek());
        }
        if (entity.getReccurenceDayOfMonth() == null) {
          statement.bindNull(30);
        } else {
          statement.bindLong(30, entity.getReccurenceDayOfMonth());
        }
        if (entity.getReccurenceDayOfWeekIndex() == null) {
          statement.bindNull(31);
        } else {
          statement.bindLong(31, entity.getReccurenceDayOfWeekIndex());
        }
        if (entity.getReccurenceMonth() == null) {
          statement.bindNull(32);
        } else {
          statement.bindLong(32, entity.getReccurenceMonth());
        }
        if (entity.getReccurenceStartDate() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, entity.getReccurenceStartDate());
        }
        if (entity.getReccurenceEndDate() == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, entity.getReccurenceEndDate());
        }
        if (entity.getCloudSyncId() == null) {
          statement.bindNull(35);
        } else {
          statement.bindLong(35, entity.getCloudSyncId());
        }
        if (entity.getCloudSyncChangeKey() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getCloudSyncChangeKey());
        }
        // The last placeholder is the key of the row to overwrite.
        statement.bindLong(37, entity.getId());
      }
    };
    // Deleting an unknown id affects no rows and raises no error.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM task WHERE task_task_id = ?";
        return _query;
      }
    };
    // Removes every task whose folder id equals the argument: folder 4 with three tasks loses all
    // three in one statement.
    this.__preparedStmtOfDeleteByFolderId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM task WHERE task_folder_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Task entity) {
    // Stops the call if it comes from a coroutine context inherited from a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // Nests inside any transaction the caller already holds; the outer transaction decides whether
    // this insert is kept.
    __db.beginTransaction();
    try {
      // Returns the rowid SQLite reports for the new row. A constraint violation throws before
      // setTransactionSuccessful, so nothing is committed.
      long _result = __insertionAdapterOfTask.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Ends the transaction on every path, rolling the insert back unless it was marked
      // successful.
      __db.endTransaction();
    }
  }

  @Override
  public int update(final Task entity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the rows changed: 1 when a task with this id exists and 0 when none does,
      // which leaves the table unchanged.
      _total +=__updateAdapterOfTask.handle(entity);
      __db.setTransactionSuccessful();
      // A return value of 0 is the only sign that no task had the entity's id; nothing is thrown
      // for that case.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction starts, and released only after
    // it ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The count executeUpdateDelete returns is discarded, so the caller cannot tell whether the
      // task existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in the finally block, so a failed delete still hands the statement back for
      // reuse.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public Task findById(final long id) {
    final String _sql = "SELECT * FROM task WHERE task_task_id = ?";
    // Borrows a pooled query with one argument slot, which the finally block releases after the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // false leaves the cursor uncopied and null supplies no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All thirty-six indexes are resolved by name up front; a renamed or dropped column throws
      // here, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_task_id");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "task_body");
      final int _cursorIndexOfPlainText = CursorUtil.getColumnIndexOrThrow(_cursor, "task_plain_text");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_folder_id");
      final int _cursorIndexOfImportance = CursorUtil.getColumnIndexOrThrow(_cursor, "task_importance");
      final int _cursorIndexOfTaskStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "task_task_status");
      final int _cursorIndexOfDueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_due_date");
      final int _cursorIndexOfDueDateSorted = CursorUtil.getColumnIndexOrThrow(_cursor, "task_due_date_sorted");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_start_date");
      final int _cursorIndexOfCompleteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_complete_date");
      final int _cursorIndexOfIsReminderSet = CursorUtil.getColumnIndexOrThrow(_cursor, "task_is_reminder_set");
      final int _cursorIndexOfReminderDueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_reminder_due_date");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_name");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_created_date");
      final int _cursorIndexOfLastModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_lastmod_date");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_external_id");
      final int _cursorIndexOfExternalChangeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "task_external_change_key");
      final int _cursorIndexOfJustCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "task_just_created");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sync_status");
      final int _cursorIndexOfSyncStatusBeforeLock = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sync_status_before_lock");
      final int _cursorIndexOfInTrash = CursorUtil.getColumnIndexOrThrow(_cursor, "task_in_trash");
      final int _cursorIndexOfPrevExtFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_prev_ext_folder_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_order_id");
      final int _cursorIndexOfInternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_internal_id");
      final int _cursorIndexOfCustomJson = CursorUtil.getColumnIndexOrThrow(_cursor, "task_custom_json");
      final int _cursorIndexOfIsOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "task_is_own");
      final int _cursorIndexOfReccurence = CursorUtil.getColumnIndexOrThrow(_cursor, "task_reccurence");
      final int _cursorIndexOfReccurenceInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "task_reccurence_interval");
      final int _cursorIndexOfReccurenceDaysOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "task_reccurence_days_of_week");
      final int _cursorIndexOfReccurenceDayOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "task_reccurence_day_of_month");
      final int _cursorIndexOfReccurenceDayOfWeekIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "task_reccurence_day_of_week_index");
      final int _cursorIndexOfReccurenceMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "task_reccurence_month");
      final int _cursorIndexOfReccurenceStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_reccurence_start_date");
      final int _cursorIndexOfReccurenceEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_reccurence_end_date");
      final int _cursorIndexOfCloudSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_cloudsync_id");
      final int _cursorIndexOfCloudSyncChangeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "task_cloudsync_change_key");
      final Task _result;
      // Reads only the first row; with no match the method returns null.
      if (_cursor.moveToFirst()) {
        final Task _item;
        final long _tmpId;
        // The id is read without a null check because it is the key the query matched on.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpBody;
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _tmpBody = null;
        } else {
          _tmpBody = _cursor.getString(_cursorIndexOfBody);
        }
        final String _tmpPlainText;
        if (_cursor.isNull(_cursorIndexOfPlainText)) {
          _tmpPlainText = null;
        } else {
          _tmpPlainText = _cursor.getString(_cursorIndexOfPlainText);
        }
        // A NULL folder id stays null, so a task with no folder reads back as null rather than as
        // folder 0.
        final Long _tmpFolderId;
        if (_cursor.isNull(_cursorIndexOfFolderId)) {
          _tmpFolderId = null;
        } else {
          _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
        }
        final int _tmpImportance;
        // Importance and task status are read with getInt and no null check, matching the
        // primitive fields they fill.
        _tmpImportance = _cursor.getInt(_cursorIndexOfImportance);
        final int _tmpTaskStatus;
        _tmpTaskStatus = _cursor.getInt(_cursorIndexOfTaskStatus);
        final String _tmpDueDate;
        if (_cursor.isNull(_cursorIndexOfDueDate)) {
          _tmpDueDate = null;
        } else {
          _tmpDueDate = _cursor.getString(_cursorIndexOfDueDate);
        }
        final String _tmpDueDateSorted;
        if (_cursor.isNull(_cursorIndexOfDueDateSorted)) {
          _tmpDueDateSorted = null;
        } else {
          _tmpDueDateSorted = _cursor.getString(_cursorIndexOfDueDateSorted);
        }
        final String _tmpStartDate;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmpStartDate = null;
        } else {
          _tmpStartDate = _cursor.getString(_cursorIndexOfStartDate);
        }
        final String _tmpCompleteDate;
        if (_cursor.isNull(_cursorIndexOfCompleteDate)) {
          _tmpCompleteDate = null;
        } else {
          _tmpCompleteDate = _cursor.getString(_cursorIndexOfCompleteDate);
        }
        final boolean _tmpIsReminderSet;
        // Boolean columns are decoded as not equal to zero: 1 reads as true, 0 as false, and any
        // other integer, such as 2, also as true.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsReminderSet);
        _tmpIsReminderSet = _tmp != 0;
        final String _tmpReminderDueDate;
        if (_cursor.isNull(_cursorIndexOfReminderDueDate)) {
          _tmpReminderDueDate = null;
        } else {
          _tmpReminderDueDate = _cursor.getString(_cursorIndexOfReminderDueDate);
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
        // Sync status uses a boxed Integer so that a NULL column stays null instead of becoming a
        // status number.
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
        final boolean _tmpInTrash;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfInTrash);
        _tmpInTrash = _tmp_2 != 0;
        final String _tmpPrevExtFolderId;
        if (_cursor.isNull(_cursorIndexOfPrevExtFolderId)) {
          _tmpPrevExtFolderId = null;
        } else {
          _tmpPrevExtFolderId = _cursor.getString(_cursorIndexOfPrevExtFolderId);
        }
        // Order id is read into a boxed Long for the same reason: NULL stays null.
        final Long _tmpOrderId;
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _tmpOrderId = null;
        } else {
          _tmpOrderId = _cursor.getLong(_cursorIndexOfOrderId);
        }
        final String _tmpInternalId;
        if (_cursor.isNull(_cursorIndexOfInternalId)) {
          _tmpInternalId = null;
        } else {
          _tmpInternalId = _cursor.getString(_cursorIndexOfInternalId);
        }
        final String _tmpCustomJson;
        if (_cursor.isNull(_cursorIndexOfCustomJson)) {
          _tmpCustomJson = null;
        } else {
          _tmpCustomJson = _cursor.getString(_cursorIndexOfCustomJson);
        }
        final boolean _tmpIsOwn;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsOwn);
        _tmpIsOwn = _tmp_3 != 0;
        // The recurrence kind is read as a plain int with no null check, unlike the boxed
        // recurrence fields that follow.
        final int _tmpReccurence;
        _tmpReccurence = _cursor.getInt(_cursorIndexOfReccurence);
        // Interval, day of month, week index and month each use a boxed Integer, so an unset value
        // comes back as null.
        final Integer _tmpReccurenceInterval;
        if (_cursor.isNull(_cursorIndexOfReccurenceInterval)) {
          _tmpReccurenceInterval = null;
        } else {
          _tmpReccurenceInterval = _cursor.getInt(_cursorIndexOfReccurenceInterval);
        }
        final String _tmpReccurenceDaysOfWeek;
        if (_cursor.isNull(_cursorIndexOfReccurenceDaysOfWeek)) {
          _tmpReccurenceDaysOfWeek = null;
        } else {
          _tmpReccurenceDaysOfWeek = _cursor.getString(_cursorIndexOfReccurenceDaysOfWeek);
        }
        final Integer _tmpReccurenceDayOfMonth;
        if (_cursor.isNull(_cursorIndexOfReccurenceDayOfMonth)) {
          _tmpReccurenceDayOfMonth = null;
        } else {
          _tmpReccurenceDayOfMonth = _cursor.getInt(_cursorIndexOfReccurenceDayOfMonth);
        }
        final Integer _tmpReccurenceDayOfWeekIndex;
        if (_cursor.isNull(_cursorIndexOfReccurenceDayOfWeekIndex)) {
          _tmpReccurenceDayOfWeekIndex = null;
        } else {
          _tmpReccurenceDayOfWeekIndex = _cursor.getInt(_cursorIndexOfReccurenceDayOfWeekIndex);
        }
        final Integer _tmpReccurenceMonth;
        if (_cursor.isNull(_cursorIndexOfReccurenceMonth)) {
          _tmpReccurenceMonth = null;
        } else {
          _tmpReccurenceMonth = _cursor.getInt(_cursorIndexOfReccurenceMonth);
        }
        final String _tmpReccurenceStartDate;
        if (_cursor.isNull(_cursorIndexOfReccurenceStartDate)) {
          _tmpReccurenceStartDate = null;
        } else {
          _tmpReccurenceStartDate = _cursor.getString(_cursorIndexOfReccurenceStartDate);
        }
        final String _tmpReccurenceEndDate;
        if (_cursor.isNull(_cursorIndexOfReccurenceEndDate)) {
          _tmpReccurenceEndDate = null;
        } else {
          _tmpReccurenceEndDate = _cursor.getString(_cursorIndexOfReccurenceEndDate);
        }
        // Cloud sync id is a boxed Long, null when the column is NULL.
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
        // The arguments follow the same column order as the bindings; all thirty-six positions
        // must line up with the Task constructor.
        _item = new Task(_tmpId,_tmpBody,_tmpPlainText,_tmpFolderId,_tmpImportance,_tmpTaskStatus,_tmpDueDate,_tmpDueDateSorted,_tmpStartDate,_tmpCompleteDate,_tmpIsReminderSet,_tmpReminderDueDate,_tmpName,_tmpCreatedDate,_tmpLastModifiedDate,_tmpExternalId,_tmpExternalChangeKey,_tmpJustCreated,_tmpSyncStatus,_tmpSyncStatusBeforeLock,_tmpInTrash,_tmpPrevExtFolderId,_tmpOrderId,_tmpInternalId,_tmpCustomJson,_tmpIsOwn,_tmpReccurence,_tmpReccurenceInterval,_tmpReccurenceDaysOfWeek,_tmpReccurenceDayOfMonth,_tmpReccurenceDayOfWeekIndex,_tmpReccurenceMonth,_tmpReccurenceStartDate,_tmpReccurenceEndDate,_tmpCloudSyncId,_tmpCloudSyncChangeKey);
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if decoding a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByFolderId(final long folderId) {
    // Stops the call if it comes from a coroutine context inherited from a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFolderId.acquire();
    int _argIndex = 1;
    // The folder id is bound before the transaction. The statement deletes every matching task at
    // once, and a folder with no tasks changes nothing.
    _stmt.bindLong(_argIndex, folderId);
    __db.beginTransaction();
    try {
      // The number of removed tasks is discarded; only task rows are touched by this statement.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the statement is returned even when the delete throws.
      __preparedStmtOfDeleteByFolderId.release(_stmt);
    }
  }

  @Override
  public Cursor query(final SupportSQLiteQuery query) {
    // The caller owns the cursor and closes it; rows are read lazily.
    final SupportSQLiteQuery _internalQuery = query;
    // Runs the query directly, with no transaction and no pooled statement; the caller's query
    // object supplies both the SQL and its arguments.
    final Cursor _tmpResult = __db.query(_internalQuery);
    return _tmpResult;
  }
}
