package com.lormevio.notate.db

import android.database.Cursor
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.NBFolder
import com.lormevio.notate.model.NBNotebookItem

/**
 * Notes and tasks alike, picked by the class of their folder.
 */
interface SupportItemsRepository {
    fun getItemIdColumnName(folderClass: FolderClass): String
    fun deleteItemById(itemId: Long, folderClass: FolderClass)
    fun getFolderByItem(item: NBNotebookItem): NBFolder
    fun getAllItem(folder: NBFolder): Cursor
    fun updateItem(item: NBNotebookItem)
    fun getItemById(folderClass: FolderClass, itemId: Long): NBNotebookItem
    fun deleteItem(item: NBNotebookItem)
    fun justCreated(folderId: Long, folderClass: FolderClass): Cursor
    fun createItem(folder: NBFolder, name: String, isJustCreated: Boolean): NBNotebookItem
}
