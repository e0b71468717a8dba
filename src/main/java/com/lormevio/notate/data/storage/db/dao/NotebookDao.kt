/*
 * Declares blocking notebook operations: insert and update whole rows, delete or fetch one by id,
 * and list all notebooks in ascending id order, which gives an empty list when none exist.
 */
package com.lormevio.notate.data.storage.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.lormevio.notate.data.storage.db.model.Notebook

@Dao
interface NotebookDao {
    @Insert
    fun insert(entity: Notebook): Long

    @Update
    fun update(entity: Notebook): Int

    @Query("DELETE FROM notebook WHERE notebook_notebook_id = :id")
    fun deleteById(id: Long)

    @Query("SELECT * FROM notebook WHERE notebook_notebook_id = :id")
    fun findById(id: Long): Notebook?

    @Query("SELECT * FROM notebook ORDER BY notebook_notebook_id")
    fun findAll(): List<Notebook>
}
