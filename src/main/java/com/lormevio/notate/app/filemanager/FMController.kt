package com.lormevio.notate.app.filemanager

import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportSmartFoldersRepository
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.FolderType
import com.lormevio.notate.model.NBNotebook
import com.lormevio.notate.model.UniId

/** The folder screens' common work on notebooks and folders. */
class FMController(
        private val exchangeAccountRepository: SupportExchangeAccountRepository,
        private val foldersRepository: SupportFoldersRepository,
        private val smartFoldersRepository: SupportSmartFoldersRepository) {

    /** The Exchange notebook, or null before the account is set up. */
    fun getCurrentEWSNotebook(): NBNotebook? = exchangeAccountRepository.getEWSNotebook()

    /** Whether notes or tasks live in the folder; a folder that is gone counts as neither. */
    fun resolveFolderClass(folderId: UniId): FolderClass? = when (folderId.folderType) {
        FolderType.SERVER_FOLDER -> foldersRepository.getFolderById(folderId.localId)?.folderClass
        FolderType.SMART_FOLDER -> smartFoldersRepository.getSmartFolderById(folderId.localId)?.folderClass
        FolderType.NOTES_ALL, FolderType.NOTES_UNFILED, FolderType.NOTES_FAVOURITES,
        FolderType.NOTES_RECENT, FolderType.NOTES_TRASH -> FolderClass.StickyNote
        else -> FolderClass.Task
    }

    /** Fixed folders always exist; a notebook or smart folder exists while the database holds it. */
    fun checkFolderExists(folderId: UniId): Boolean = when (folderId.folderType) {
        FolderType.SERVER_FOLDER -> foldersRepository.getFolderById(folderId.localId) != null
        FolderType.SMART_FOLDER -> smartFoldersRepository.getSmartFolderById(folderId.localId) != null
        else -> true
    }
}
