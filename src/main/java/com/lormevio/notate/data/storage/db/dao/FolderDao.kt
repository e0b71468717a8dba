/*
 * Declares the folder table's queries: single-row insert, update and delete by key, lookup by key,
 * and the folders of one notebook ordered by name without regard to letter case.
 */
package com.lormevio.notate.data.storage.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.lormevio.notate.data.storage.db.model.Folder

@Dao
interface FolderDao {
    @Insert
    fun insert(entity: Folder): Long

    @Update
    fun update(entity: Folder): Int

    @Query("DELETE FROM folder WHERE folder_folder_id = :id")
    fun deleteById(id: Long)

    @Query("SELECT * FROM folder WHERE folder_folder_id = :id")
    fun findById(id: Long): Folder?

    @Query("SELECT * FROM folder WHERE folder_notebook_id = :notebookId ORDER BY folder_name COLLATE NOCASE ASC")
    fun findByNotebookId(notebookId: Long): List<Folder>
}
