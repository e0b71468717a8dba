/*
 * Gives suspending access to the smart_folder table. save inserts or replaces a row. The reads
 * return one folder by id, the folders of one class, or all folders, with both lists sorted by
 * name ignoring case, so apple comes before Banana.
 */
package com.lormevio.notate.data.storage.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lormevio.notate.data.storage.db.model.SmartFolder
import com.lormevio.notate.model.FolderClass

@Dao
interface SmartFolderDao {
    /**
     * REPLACE deletes any row with a conflicting key before inserting, so saving an existing id
     * overwrites that folder.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(smartFolder: SmartFolder)

    @Query("DELETE FROM smart_folder WHERE smart_folder_id = :smartFolderId")
    suspend fun deleteById(smartFolderId: Long)

    @Query("SELECT * FROM smart_folder WHERE smart_folder_id = :smartFolderId")
    suspend fun findById(smartFolderId: Long): SmartFolder?

    @Query("SELECT * FROM smart_folder WHERE smart_folder_class = :fc ORDER BY smart_folder_name COLLATE NOCASE ASC")
    suspend fun findByClass(fc: FolderClass): List<SmartFolder>

    @Query("SELECT * FROM smart_folder ORDER BY smart_folder_name COLLATE NOCASE ASC")
    suspend fun findAll(): List<SmartFolder>
}
