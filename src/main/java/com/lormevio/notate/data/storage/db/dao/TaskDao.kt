/*
 * Declares blocking task operations: insert and update whole rows, fetch or delete one by id,
 * delete every task in a folder, and run caller-built SQL that returns a raw cursor.
 */
package com.lormevio.notate.data.storage.db.dao

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import com.lormevio.notate.data.storage.db.model.Task

@Dao
interface TaskDao {
    @Insert
    fun insert(entity: Task): Long

    @Update
    fun update(entity: Task): Int

    @Query("DELETE FROM task WHERE task_task_id = :id")
    fun deleteById(id: Long)

    @Query("SELECT * FROM task WHERE task_task_id = :id")
    fun findById(id: Long): Task?

    @Query("DELETE FROM task WHERE task_folder_id = :folderId")
    fun deleteByFolderId(folderId: Long)

    /**
     * The SQL and its arguments come whole from the caller, and no result mapping is done.
     */
    @RawQuery
    fun query(query: SupportSQLiteQuery): Cursor
}
