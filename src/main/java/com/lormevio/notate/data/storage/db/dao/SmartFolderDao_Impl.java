/*
 * Saves, deletes and loads smart folder settings in the smart_folder SQLite table through Room,
 * mapping the 24 values of a SmartFolder to 24 columns in one fixed order. Writes use a prebuilt
 * insert-or-replace adapter and a shared delete statement, and each runs inside a database
 * transaction. Reads bind a pooled query, walk a Cursor and rebuild SmartFolder objects field by
 * field. Enum-like values pass through five converter objects held as fields; they become nullable
 * integers on write and are turned back on read, while booleans are stored as 1 or 0. Every public
 * method follows the Kotlin suspend convention and hands its work as a Callable to
 * CoroutinesRoom.execute, which decides where the database work runs.
 */
package com.lormevio.notate.data.storage.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lormevio.notate.data.storage.db.converter.DateRangeConverter;
import com.lormevio.notate.data.storage.db.converter.FilterDateConverter;
import com.lormevio.notate.data.storage.db.converter.FolderClassConverter;
import com.lormevio.notate.data.storage.db.converter.SortCriteriaConverter;
import com.lormevio.notate.data.storage.db.converter.SortDirectionConverter;
import com.lormevio.notate.data.storage.db.model.SmartFolder;
import com.lormevio.notate.model.DateRange;
import com.lormevio.notate.model.FilterDate;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.SortCriteria;
import com.lormevio.notate.model.SortDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SmartFolderDao_Impl implements SmartFolderDao {
  // Database that every statement and query here runs against; save and deleteById also use it to
  // begin, mark and end their transactions.
  private final RoomDatabase __db;

  // Holds the insert SQL and the binder that copies one SmartFolder into its 24 placeholders; save
  // is the only method here that uses it.
  private final EntityInsertionAdapter<SmartFolder> __insertionAdapterOfSmartFolder;

  // Reusable DELETE statement; deleteById must acquire it, bind the id and release it on every
  // call so later calls can use it again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Each converter is created once per DAO and used in both directions: convert turns a value into
  // a nullable Integer for binding, and parse turns a nullable column value back. Whatever convert
  // writes, parse must map back to the same value, or a saved folder reads back changed.
  private final SortCriteriaConverter __sortCriteriaConverter = new SortCriteriaConverter();

  private final SortDirectionConverter __sortDirectionConverter = new SortDirectionConverter();

  private final FilterDateConverter __filterDateConverter = new FilterDateConverter();

  // The DateRange converter fills smart_folder_filter_date_range, which is a separate column from
  // smart_folder_filter_date filled through the FilterDate converter.
  private final DateRangeConverter __dateRangeConverter = new DateRangeConverter();

  // The FolderClass converter also serves findByClass, turning its argument into the integer
  // compared against smart_folder_class, so searching uses the same mapping as storing.
  private final FolderClassConverter __folderClassConverter = new FolderClassConverter();

  // Builds both write statements up front against the given database; no SQL runs until save or
  // deleteById is called.
  public SmartFolderDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSmartFolder = new EntityInsertionAdapter<SmartFolder>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Placeholders are numbered 1 to 24 in the order of this column list, and bind below must
        // fill them in that same order. nullif(?, 0) sends an id of 0 as NULL, so when
        // smart_folder_id is an integer primary key SQLite picks the key for the new row; a
        // nonzero id that clashes with an existing key makes OR REPLACE drop the old row and write
        // this one. Example: id 0 adds a row with a fresh key, while id 7 overwrites row 7 if it
        // exists.
        return "INSERT OR REPLACE INTO `smart_folder` (`smart_folder_id`,`smart_folder_name`,`smart_folder_sort_type`,`smart_folder_filter_text`,`smart_folder_filter_audio`,`smart_folder_filter_image`,`smart_folder_filter_video`,`smart_folder_filter_document`,`smart_folder_filter_pdf_document`,`smart_folder_filter_fav`,`smart_folder_filter_shared_by_me`,`smart_folder_filter_share_with_me`,`smart_folder_sort_direction`,`smart_folder_filter_date`,`smart_folder_filter_date_range`,`smart_folder_filter_completed`,`smart_folder_filter_incompleted`,`smart_folder_filter_high_priority`,`smart_folder_filter_normal_priority`,`smart_folder_filter_low_priority`,`smart_folder_filter_with_reminder`,`smart_folder_filter_without_reminder`,`smart_folder_filter_folder`,`smart_folder_class`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SmartFolder entity) {
        // The id is bound exactly as given; the nullif in the SQL, not this code, turns 0 into
        // NULL.
        statement.bindLong(1, entity.getId());
        // A null name is stored as SQL NULL rather than as text.
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        // When the converter yields null the column is bound NULL; otherwise the Integer is
        // widened to long for bindLong.
        final Integer _tmp = __sortCriteriaConverter.convert(entity.getSortCriteria());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp);
        }
        if (entity.getFilterText() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFilterText());
        }
        // Booleans are stored as numbers: true binds 1 and false binds 0, and the readers treat
        // any nonzero value as true. Example: filterAudio true binds 1, and reading 1 gives 1 !=
        // 0, which is true.
        final int _tmp_1 = entity.getFilterAudio() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        final int _tmp_2 = entity.getFilterImage() ? 1 : 0;
        statement.bindLong(6, _tmp_2);
        final int _tmp_3 = entity.getFilterVideo() ? 1 : 0;
        statement.bindLong(7, _tmp_3);
        final int _tmp_4 = entity.getFilterDocument() ? 1 : 0;
        statement.bindLong(8, _tmp_4);
        final int _tmp_5 = entity.getFilterPdfDocument() ? 1 : 0;
        statement.bindLong(9, _tmp_5);
        final int _tmp_6 = entity.getFilterFavorites() ? 1 : 0;
        statement.bindLong(10, _tmp_6);
        final int _tmp_7 = entity.getFilterSharedByMe() ? 1 : 0;
        statement.bindLong(11, _tmp_7);
        final int _tmp_8 = entity.getFilterSharedWithMe() ? 1 : 0;
        statement.bindLong(12, _tmp_8);
        // Sort direction, date filter and date range each go through their own converter with the
        // same null-to-NULL rule, filling placeholders 13, 14 and 15.
        final Integer _tmp_9 = __sortDirectionConverter.convert(entity.getSortDirection());
        if (_tmp_9 == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, _tmp_9);
        }
        final Integer _tmp_10 = __filterDateConverter.convert(entity.getFilterDate());
        if (_tmp_10 == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, _tmp_10);
        }
        final Integer _tmp_11 = __dateRangeConverter.convert(entity.getFilterDateRange());
        if (_tmp_11 == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, _tmp_11);
        }
        // Placeholders 16 to 22 are plain flags; their order must match the column list, because a
        // swap here would silently store one flag under another flag's column.
        final int _tmp_12 = entity.getFilterCompleted() ? 1 : 0;
        statement.bindLong(16, _tmp_12);
        final int _tmp_13 = entity.getFilterIncompleted() ? 1 : 0;
        statement.bindLong(17, _tmp_13);
        final int _tmp_14 = entity.getFilterHighPriority() ? 1 : 0;
        statement.bindLong(18, _tmp_14);
        final int _tmp_15 = entity.getFilterNormalPriority() ? 1 : 0;
        statement.bindLong(19, _tmp_15);
        final int _tmp_16 = entity.getFilterLowPriority() ? 1 : 0;
        statement.bindLong(20, _tmp_16);
        final int _tmp_17 = entity.getFilterWithReminder() ? 1 : 0;
        statement.bindLong(21, _tmp_17);
        final int _tmp_18 = entity.getFilterWithoutReminder() ? 1 : 0;
        statement.bindLong(22, _tmp_18);
        // The folder id is a boxed Long: null stands for no folder filter and is stored as NULL,
        // while a present value is unboxed into bindLong.
        if (entity.getFilterFolderId() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, entity.getFilterFolderId());
        }
        // The folder class goes into placeholder 24. A class that converts to null is stored as
        // NULL, and such a folder is never returned by findByClass, since SQL = never matches
        // NULL.
        final Integer _tmp_19 = __folderClassConverter.convert(entity.getFolderClass());
        if (_tmp_19 == null) {
          statement.bindNull(24);
        } else {
          statement.bindLong(24, _tmp_19);
        }
      }
    };
    // Kept as a shared statement so that repeated deletes can reuse one compiled statement between
    // acquire and release.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The single placeholder is the id; an id with no row removes nothing and raises no error.
        final String _query = "DELETE FROM smart_folder WHERE smart_folder_id = ?";
        return _query;
      }
    };
  }

  // Suspends until the folder is written. The Callable wraps the insert in a transaction:
  // setTransactionSuccessful is reached only if insert returns, and endTransaction in finally then
  // commits, or rolls back when insert threw, after which the exception propagates out of the
  // suspending call. The true flag tells CoroutinesRoom that this work is a transaction.
  @Override
  public Object save(final SmartFolder smartFolder, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // This beginTransaction is always matched by the endTransaction in finally, whether the
        // insert succeeds or throws.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSmartFolder.insert(smartFolder);
          // Marks the transaction for commit; without this call endTransaction would roll the
          // insert back even on success.
          __db.setTransactionSuccessful();
          // Unit.INSTANCE is the Kotlin Unit value the suspend signature expects; the new row's id
          // is not passed back to the caller.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes the row whose smart_folder_id equals the given id, inside a transaction like save. An
  // id with no matching row deletes nothing and still completes normally, because the affected-row
  // count from executeUpdateDelete is discarded.
  @Override
  public Object deleteById(final long smartFolderId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquired before the transaction begins and released only in the finally, after
        // endTransaction, so the statement goes back for reuse whether the delete succeeds or
        // throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        // Binding happens on every call because the statement object is shared across calls; index
        // 1 is its only placeholder.
        _stmt.bindLong(_argIndex, smartFolderId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns the folder with this id, or null when no row matches. The query is acquired and bound
  // on the calling side, then the Callable, run with the false flag and so outside a transaction,
  // maps at most the first row of the Cursor.
  @Override
  public Object findById(final long smartFolderId,
      final Continuation<? super SmartFolder> $completion) {
    final String _sql = "SELECT * FROM smart_folder WHERE smart_folder_id = ?";
    // Takes a pooled query object sized for one argument; it must be released exactly once, which
    // the finally block inside the Callable does after the Cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, smartFolderId);
    return CoroutinesRoom.execute(__db, false, new Callable<SmartFolder>() {
      @Override
      @Nullable
      public SmartFolder call() throws Exception {
        // The null argument passes no cancellation signal, so this query is not cancelled partway
        // through.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name rather than by position, so the column order that SELECT
          // * returns does not matter; each lookup throws if the column is missing, which exposes
          // a schema mismatch before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_name");
          final int _cursorIndexOfSortCriteria = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_sort_type");
          final int _cursorIndexOfFilterText = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_text");
          final int _cursorIndexOfFilterAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_audio");
          final int _cursorIndexOfFilterImage = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_image");
          final int _cursorIndexOfFilterVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_video");
          final int _cursorIndexOfFilterDocument = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_document");
          final int _cursorIndexOfFilterPdfDocument = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_pdf_document");
          final int _cursorIndexOfFilterFavorites = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_fav");
          final int _cursorIndexOfFilterSharedByMe = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_shared_by_me");
          final int _cursorIndexOfFilterSharedWithMe = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_share_with_me");
          final int _cursorIndexOfSortDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_sort_direction");
          final int _cursorIndexOfFilterDate = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_date");
          final int _cursorIndexOfFilterDateRange = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_date_range");
          final int _cursorIndexOfFilterCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_completed");
          final int _cursorIndexOfFilterIncompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_incompleted");
          final int _cursorIndexOfFilterHighPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_high_priority");
          final int _cursorIndexOfFilterNormalPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_normal_priority");
          final int _cursorIndexOfFilterLowPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_low_priority");
          final int _cursorIndexOfFilterWithReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_with_reminder");
          final int _cursorIndexOfFilterWithoutReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_without_reminder");
          final int _cursorIndexOfFilterFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_folder");
          final int _cursorIndexOfFolderClass = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_class");
          final SmartFolder _result;
          // moveToFirst is false on an empty result, which leads to null; if more than one row
          // came back, only the first would be mapped.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final SortCriteria _tmpSortCriteria;
            final Integer _tmp;
            // isNull is checked before getInt because a primitive int cannot carry absence; parse
            // then receives null and decides what a missing sort criteria becomes.
            if (_cursor.isNull(_cursorIndexOfSortCriteria)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfSortCriteria);
            }
            _tmpSortCriteria = __sortCriteriaConverter.parse(_tmp);
            final String _tmpFilterText;
            _tmpFilterText = _cursor.getString(_cursorIndexOfFilterText);
            final boolean _tmpFilterAudio;
            final int _tmp_1;
            // Flag columns are read without a null check and compared with 0, so 1 gives true and
            // 0 gives false.
            _tmp_1 = _cursor.getInt(_cursorIndexOfFilterAudio);
            _tmpFilterAudio = _tmp_1 != 0;
            final boolean _tmpFilterImage;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFilterImage);
            _tmpFilterImage = _tmp_2 != 0;
            final boolean _tmpFilterVideo;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfFilterVideo);
            _tmpFilterVideo = _tmp_3 != 0;
            final boolean _tmpFilterDocument;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfFilterDocument);
            _tmpFilterDocument = _tmp_4 != 0;
            final boolean _tmpFilterPdfDocument;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfFilterPdfDocument);
            _tmpFilterPdfDocument = _tmp_5 != 0;
            final boolean _tmpFilterFavorites;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfFilterFavorites);
            _tmpFilterFavorites = _tmp_6 != 0;
            final boolean _tmpFilterSharedByMe;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfFilterSharedByMe);
            _tmpFilterSharedByMe = _tmp_7 != 0;
            final boolean _tmpFilterSharedWithMe;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfFilterSharedWithMe);
            _tmpFilterSharedWithMe = _tmp_8 != 0;
            final SortDirection _tmpSortDirection;
            final Integer _tmp_9;
            if (_cursor.isNull(_cursorIndexOfSortDirection)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getInt(_cursorIndexOfSortDirection);
            }
            _tmpSortDirection = __sortDirectionConverter.parse(_tmp_9);
            final FilterDate _tmpFilterDate;
            final Integer _tmp_10;
            if (_cursor.isNull(_cursorIndexOfFilterDate)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getInt(_cursorIndexOfFilterDate);
            }
            _tmpFilterDate = __filterDateConverter.parse(_tmp_10);
            final DateRange _tmpFilterDateRange;
            final Integer _tmp_11;
            if (_cursor.isNull(_cursorIndexOfFilterDateRange)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getInt(_cursorIndexOfFilterDateRange);
            }
            _tmpFilterDateRange = __dateRangeConverter.parse(_tmp_11);
            final boolean _tmpFilterCompleted;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfFilterCompleted);
            _tmpFilterCompleted = _tmp_12 != 0;
            final boolean _tmpFilterIncompleted;
            final int _tmp_13;
            _tmp_13 = _cursor.getInt(_cursorIndexOfFilterIncompleted);
            _tmpFilterIncompleted = _tmp_13 != 0;
            final boolean _tmpFilterHighPriority;
            final int _tmp_14;
            _tmp_14 = _cursor.getInt(_cursorIndexOfFilterHighPriority);
            _tmpFilterHighPriority = _tmp_14 != 0;
            final boolean _tmpFilterNormalPriority;
            final int _tmp_15;
            _tmp_15 = _cursor.getInt(_cursorIndexOfFilterNormalPriority);
            _tmpFilterNormalPriority = _tmp_15 != 0;
            final boolean _tmpFilterLowPriority;
            final int _tmp_16;
            _tmp_16 = _cursor.getInt(_cursorIndexOfFilterLowPriority);
            _tmpFilterLowPriority = _tmp_16 != 0;
            final boolean _tmpFilterWithReminder;
            final int _tmp_17;
            _tmp_17 = _cursor.getInt(_cursorIndexOfFilterWithReminder);
            _tmpFilterWithReminder = _tmp_17 != 0;
            final boolean _tmpFilterWithoutReminder;
            final int _tmp_18;
            _tmp_18 = _cursor.getInt(_cursorIndexOfFilterWithoutReminder);
            _tmpFilterWithoutReminder = _tmp_18 != 0;
            // Checking isNull first keeps a NULL folder id distinct from 0, which a plain getLong
            // could not do.
            final Long _tmpFilterFolderId;
            if (_cursor.isNull(_cursorIndexOfFilterFolderId)) {
              _tmpFilterFolderId = null;
            } else {
              _tmpFilterFolderId = _cursor.getLong(_cursorIndexOfFilterFolderId);
            }
            final FolderClass _tmpFolderClass;
            final Integer _tmp_19;
            if (_cursor.isNull(_cursorIndexOfFolderClass)) {
              _tmp_19 = null;
            } else {
              _tmp_19 = _cursor.getInt(_cursorIndexOfFolderClass);
            }
            _tmpFolderClass = __folderClassConverter.parse(_tmp_19);
            // Arguments follow the constructor's parameter order, which matches the INSERT column
            // order; reordering either side without the other would mix fields up.
            _result = new SmartFolder(_tmpId,_tmpName,_tmpSortCriteria,_tmpFilterText,_tmpFilterAudio,_tmpFilterImage,_tmpFilterVideo,_tmpFilterDocument,_tmpFilterPdfDocument,_tmpFilterFavorites,_tmpFilterSharedByMe,_tmpFilterSharedWithMe,_tmpSortDirection,_tmpFilterDate,_tmpFilterDateRange,_tmpFilterCompleted,_tmpFilterIncompleted,_tmpFilterHighPriority,_tmpFilterNormalPriority,_tmpFilterLowPriority,_tmpFilterWithReminder,_tmpFilterWithoutReminder,_tmpFilterFolderId,_tmpFolderClass);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The Cursor is closed before the pooled query is released, and both happen even when
          // mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists every folder whose stored class equals fc, sorted by name regardless of case. fc goes
  // through the same FolderClass converter used when saving, so the comparison is between stored
  // integers.
  @Override
  public Object findByClass(final FolderClass fc,
      final Continuation<? super List<SmartFolder>> $completion) {
    // COLLATE NOCASE folds ASCII letters for the sort, so the names apple, Banana and cherry come
    // out in that order, while plain binary order would put Banana first. Under ASC, rows whose
    // name is NULL come before all others.
    final String _sql = "SELECT * FROM smart_folder WHERE smart_folder_class = ? ORDER BY smart_folder_name COLLATE NOCASE ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Integer _tmp = __folderClassConverter.convert(fc);
    // If the converter gives null, NULL is bound; smart_folder_class = NULL is never true in SQL,
    // so the result is an empty list rather than the folders that have no class.
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    // The query is bound before execute and read inside the Callable; the false flag runs it
    // outside a transaction.
    return CoroutinesRoom.execute(__db, false, new Callable<List<SmartFolder>>() {
      @Override
      @NonNull
      public List<SmartFolder> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_name");
          final int _cursorIndexOfSortCriteria = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_sort_type");
          final int _cursorIndexOfFilterText = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_text");
          final int _cursorIndexOfFilterAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_audio");
          final int _cursorIndexOfFilterImage = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_image");
          final int _cursorIndexOfFilterVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_video");
          final int _cursorIndexOfFilterDocument = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_document");
          final int _cursorIndexOfFilterPdfDocument = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_pdf_document");
          final int _cursorIndexOfFilterFavorites = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_fav");
          final int _cursorIndexOfFilterSharedByMe = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_shared_by_me");
          final int _cursorIndexOfFilterSharedWithMe = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_share_with_me");
          final int _cursorIndexOfSortDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_sort_direction");
          final int _cursorIndexOfFilterDate = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_date");
          final int _cursorIndexOfFilterDateRange = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_date_range");
          final int _cursorIndexOfFilterCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_completed");
          final int _cursorIndexOfFilterIncompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_incompleted");
          final int _cursorIndexOfFilterHighPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_high_priority");
          final int _cursorIndexOfFilterNormalPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_normal_priority");
          final int _cursorIndexOfFilterLowPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_low_priority");
          final int _cursorIndexOfFilterWithReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_with_reminder");
          final int _cursorIndexOfFilterWithoutReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_without_reminder");
          final int _cursorIndexOfFilterFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_folder");
          final int _cursorIndexOfFolderClass = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_class");
          // Sized to the row count up front; an empty result leaves the list empty, so callers get
          // an empty list, never null.
          final List<SmartFolder> _result = new ArrayList<SmartFolder>(_cursor.getCount());
          // moveToNext starts before the first row, so the loop visits each row once in the ORDER
          // BY sequence, and the list keeps that order.
          while (_cursor.moveToNext()) {
            final SmartFolder _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final SortCriteria _tmpSortCriteria;
            final Integer _tmp_1;
            // A NULL sort type reaches parse as null, not as 0, so the converter can map the two
            // cases differently.
            if (_cursor.isNull(_cursorIndexOfSortCriteria)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfSortCriteria);
            }
            _tmpSortCriteria = __sortCriteriaConverter.parse(_tmp_1);
            final String _tmpFilterText;
            _tmpFilterText = _cursor.getString(_cursorIndexOfFilterText);
            final boolean _tmpFilterAudio;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFilterAudio);
            _tmpFilterAudio = _tmp_2 != 0;
            final boolean _tmpFilterImage;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfFilterImage);
            _tmpFilterImage = _tmp_3 != 0;
            final boolean _tmpFilterVideo;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfFilterVideo);
            _tmpFilterVideo = _tmp_4 != 0;
            final boolean _tmpFilterDocument;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfFilterDocument);
            _tmpFilterDocument = _tmp_5 != 0;
            final boolean _tmpFilterPdfDocument;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfFilterPdfDocument);
            _tmpFilterPdfDocument = _tmp_6 != 0;
            final boolean _tmpFilterFavorites;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfFilterFavorites);
            _tmpFilterFavorites = _tmp_7 != 0;
            final boolean _tmpFilterSharedByMe;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfFilterSharedByMe);
            _tmpFilterSharedByMe = _tmp_8 != 0;
            final boolean _tmpFilterSharedWithMe;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfFilterSharedWithMe);
            _tmpFilterSharedWithMe = _tmp_9 != 0;
            final SortDirection _tmpSortDirection;
            final Integer _tmp_10;
            if (_cursor.isNull(_cursorIndexOfSortDirection)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getInt(_cursorIndexOfSortDirection);
            }
            _tmpSortDirection = __sortDirectionConverter.parse(_tmp_10);
            final FilterDate _tmpFilterDate;
            final Integer _tmp_11;
            if (_cursor.isNull(_cursorIndexOfFilterDate)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getInt(_cursorIndexOfFilterDate);
            }
            _tmpFilterDate = __filterDateConverter.parse(_tmp_11);
            final DateRange _tmpFilterDateRange;
            final Integer _tmp_12;
            if (_cursor.isNull(_cursorIndexOfFilterDateRange)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getInt(_cursorIndexOfFilterDateRange);
            }
            _tmpFilterDateRange = __dateRangeConverter.parse(_tmp_12);
            final boolean _tmpFilterCompleted;
            final int _tmp_13;
            _tmp_13 = _cursor.getInt(_cursorIndexOfFilterCompleted);
            _tmpFilterCompleted = _tmp_13 != 0;
            final boolean _tmpFilterIncompleted;
            final int _tmp_14;
            _tmp_14 = _cursor.getInt(_cursorIndexOfFilterIncompleted);
            _tmpFilterIncompleted = _tmp_14 != 0;
            final boolean _tmpFilterHighPriority;
            final int _tmp_15;
            _tmp_15 = _cursor.getInt(_cursorIndexOfFilterHighPriority);
            _tmpFilterHighPriority = _tmp_15 != 0;
            final boolean _tmpFilterNormalPriority;
            final int _tmp_16;
            _tmp_16 = _cursor.getInt(_cursorIndexOfFilterNormalPriority);
            _tmpFilterNormalPriority = _tmp_16 != 0;
            final boolean _tmpFilterLowPriority;
            final int _tmp_17;
            _tmp_17 = _cursor.getInt(_cursorIndexOfFilterLowPriority);
            _tmpFilterLowPriority = _tmp_17 != 0;
            final boolean _tmpFilterWithReminder;
            final int _tmp_18;
            _tmp_18 = _cursor.getInt(_cursorIndexOfFilterWithReminder);
            _tmpFilterWithReminder = _tmp_18 != 0;
            final boolean _tmpFilterWithoutReminder;
            final int _tmp_19;
            _tmp_19 = _cursor.getInt(_cursorIndexOfFilterWithoutReminder);
            _tmpFilterWithoutReminder = _tmp_19 != 0;
            final Long _tmpFilterFolderId;
            // Same null-aware read as in findById: null means no folder filter, while a stored 0
            // stays 0.
            if (_cursor.isNull(_cursorIndexOfFilterFolderId)) {
              _tmpFilterFolderId = null;
            } else {
              _tmpFilterFolderId = _cursor.getLong(_cursorIndexOfFilterFolderId);
            }
            final FolderClass _tmpFolderClass;
            final Integer _tmp_20;
            if (_cursor.isNull(_cursorIndexOfFolderClass)) {
              _tmp_20 = null;
            } else {
              _tmp_20 = _cursor.getInt(_cursorIndexOfFolderClass);
            }
            _tmpFolderClass = __folderClassConverter.parse(_tmp_20);
            // Each row builds a new SmartFolder object; nothing is cached between rows or between
            // calls.
            _item = new SmartFolder(_tmpId,_tmpName,_tmpSortCriteria,_tmpFilterText,_tmpFilterAudio,_tmpFilterImage,_tmpFilterVideo,_tmpFilterDocument,_tmpFilterPdfDocument,_tmpFilterFavorites,_tmpFilterSharedByMe,_tmpFilterSharedWithMe,_tmpSortDirection,_tmpFilterDate,_tmpFilterDateRange,_tmpFilterCompleted,_tmpFilterIncompleted,_tmpFilterHighPriority,_tmpFilterNormalPriority,_tmpFilterLowPriority,_tmpFilterWithReminder,_tmpFilterWithoutReminder,_tmpFilterFolderId,_tmpFolderClass);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cleanup runs in finally, so the pooled query goes back even when a converter or column
          // lookup throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every stored folder sorted by name without regard to ASCII case, with no filter and no
  // arguments; an empty table yields an empty list.
  @Override
  public Object findAll(final Continuation<? super List<SmartFolder>> $completion) {
    final String _sql = "SELECT * FROM smart_folder ORDER BY smart_folder_name COLLATE NOCASE ASC";
    // Zero arguments are requested from the pool because the SQL has no placeholders; the query
    // still has to be released, which the finally below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<SmartFolder>>() {
      @Override
      @NonNull
      public List<SmartFolder> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column lookup and row mapping here repeat findByClass and findById; a column added to
          // smart_folder needs matching changes in the INSERT text, in bind and in all three
          // readers.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_name");
          final int _cursorIndexOfSortCriteria = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_sort_type");
          final int _cursorIndexOfFilterText = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_text");
          final int _cursorIndexOfFilterAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_audio");
          final int _cursorIndexOfFilterImage = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_image");
          final int _cursorIndexOfFilterVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_video");
          final int _cursorIndexOfFilterDocument = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_document");
          final int _cursorIndexOfFilterPdfDocument = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_pdf_document");
          final int _cursorIndexOfFilterFavorites = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_fav");
          final int _cursorIndexOfFilterSharedByMe = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_shared_by_me");
          final int _cursorIndexOfFilterSharedWithMe = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_share_with_me");
          final int _cursorIndexOfSortDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_sort_direction");
          final int _cursorIndexOfFilterDate = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_date");
          final int _cursorIndexOfFilterDateRange = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_date_range");
          final int _cursorIndexOfFilterCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_completed");
          final int _cursorIndexOfFilterIncompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_incompleted");
          final int _cursorIndexOfFilterHighPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_high_priority");
          final int _cursorIndexOfFilterNormalPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_normal_priority");
          final int _cursorIndexOfFilterLowPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_low_priority");
          final int _cursorIndexOfFilterWithReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_with_reminder");
          final int _cursorIndexOfFilterWithoutReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_without_reminder");
          final int _cursorIndexOfFilterFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_filter_folder");
          final int _cursorIndexOfFolderClass = CursorUtil.getColumnIndexOrThrow(_cursor, "smart_folder_class");
          final List<SmartFolder> _result = new ArrayList<SmartFolder>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SmartFolder _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final SortCriteria _tmpSortCriteria;
            final Integer _tmp;
            // Reading NULL as null before parse lets the converter supply its own value for a
            // folder saved without a sort criteria.
            if (_cursor.isNull(_cursorIndexOfSortCriteria)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfSortCriteria);
            }
            _tmpSortCriteria = __sortCriteriaConverter.parse(_tmp);
            final String _tmpFilterText;
            _tmpFilterText = _cursor.getString(_cursorIndexOfFilterText);
            final boolean _tmpFilterAudio;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfFilterAudio);
            _tmpFilterAudio = _tmp_1 != 0;
            final boolean _tmpFilterImage;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFilterImage);
            _tmpFilterImage = _tmp_2 != 0;
            final boolean _tmpFilterVideo;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfFilterVideo);
            _tmpFilterVideo = _tmp_3 != 0;
            final boolean _tmpFilterDocument;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfFilterDocument);
            _tmpFilterDocument = _tmp_4 != 0;
            final boolean _tmpFilterPdfDocument;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfFilterPdfDocument);
            _tmpFilterPdfDocument = _tmp_5 != 0;
            final boolean _tmpFilterFavorites;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfFilterFavorites);
            _tmpFilterFavorites = _tmp_6 != 0;
            final boolean _tmpFilterSharedByMe;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfFilterSharedByMe);
            _tmpFilterSharedByMe = _tmp_7 != 0;
            final boolean _tmpFilterSharedWithMe;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfFilterSharedWithMe);
            _tmpFilterSharedWithMe = _tmp_8 != 0;
            final SortDirection _tmpSortDirection;
            final Integer _tmp_9;
            // The same null-aware read applies to the sort direction, date filter and date range,
            // each handed to its own converter's parse.
            if (_cursor.isNull(_cursorIndexOfSortDirection)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getInt(_cursorIndexOfSortDirection);
            }
            _tmpSortDirection = __sortDirectionConverter.parse(_tmp_9);
            final FilterDate _tmpFilterDate;
            final Integer _tmp_10;
            if (_cursor.isNull(_cursorIndexOfFilterDate)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getInt(_cursorIndexOfFilterDate);
            }
            _tmpFilterDate = __filterDateConverter.parse(_tmp_10);
            final DateRange _tmpFilterDateRange;
            final Integer _tmp_11;
            if (_cursor.isNull(_cursorIndexOfFilterDateRange)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getInt(_cursorIndexOfFilterDateRange);
            }
            _tmpFilterDateRange = __dateRangeConverter.parse(_tmp_11);
            final boolean _tmpFilterCompleted;
            final int _tmp_12;
            // The seven task and reminder flags that follow are read the same way as the media
            // flags: any nonzero value counts as true.
            _tmp_12 = _cursor.getInt(_cursorIndexOfFilterCompleted);
            _tmpFilterCompleted = _tmp_12 != 0;
            final boolean _tmpFilterIncompleted;
            final int _tmp_13;
            _tmp_13 = _cursor.getInt(_cursorIndexOfFilterIncompleted);
            _tmpFilterIncompleted = _tmp_13 != 0;
            final boolean _tmpFilterHighPriority;
            final int _tmp_14;
            _tmp_14 = _cursor.getInt(_cursorIndexOfFilterHighPriority);
            _tmpFilterHighPriority = _tmp_14 != 0;
            final boolean _tmpFilterNormalPriority;
            final int _tmp_15;
            _tmp_15 = _cursor.getInt(_cursorIndexOfFilterNormalPriority);
            _tmpFilterNormalPriority = _tmp_15 != 0;
            final boolean _tmpFilterLowPriority;
            final int _tmp_16;
            _tmp_16 = _cursor.getInt(_cursorIndexOfFilterLowPriority);
            _tmpFilterLowPriority = _tmp_16 != 0;
            final boolean _tmpFilterWithReminder;
            final int _tmp_17;
            _tmp_17 = _cursor.getInt(_cursorIndexOfFilterWithReminder);
            _tmpFilterWithReminder = _tmp_17 != 0;
            final boolean _tmpFilterWithoutReminder;
            final int _tmp_18;
            _tmp_18 = _cursor.getInt(_cursorIndexOfFilterWithoutReminder);
            _tmpFilterWithoutReminder = _tmp_18 != 0;
            final Long _tmpFilterFolderId;
            if (_cursor.isNull(_cursorIndexOfFilterFolderId)) {
              _tmpFilterFolderId = null;
            } else {
              _tmpFilterFolderId = _cursor.getLong(_cursorIndexOfFilterFolderId);
            }
            final FolderClass _tmpFolderClass;
            final Integer _tmp_19;
            if (_cursor.isNull(_cursorIndexOfFolderClass)) {
              _tmp_19 = null;
            } else {
              _tmp_19 = _cursor.getInt(_cursorIndexOfFolderClass);
            }
            _tmpFolderClass = __folderClassConverter.parse(_tmp_19);
            // Built in the same argument order as in the other two readers, so the three paths
            // return identical folders for the same row.
            _item = new SmartFolder(_tmpId,_tmpName,_tmpSortCriteria,_tmpFilterText,_tmpFilterAudio,_tmpFilterImage,_tmpFilterVideo,_tmpFilterDocument,_tmpFilterPdfDocument,_tmpFilterFavorites,_tmpFilterSharedByMe,_tmpFilterSharedWithMe,_tmpSortDirection,_tmpFilterDate,_tmpFilterDateRange,_tmpFilterCompleted,_tmpFilterIncompleted,_tmpFilterHighPriority,_tmpFilterNormalPriority,_tmpFilterLowPriority,_tmpFilterWithReminder,_tmpFilterWithoutReminder,_tmpFilterFolderId,_tmpFolderClass);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the Cursor and releasing the query in finally holds on empty results too,
          // where the loop never runs.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
