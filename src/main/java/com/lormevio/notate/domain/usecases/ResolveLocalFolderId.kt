package com.lormevio.notate.domain.usecases

import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportSmartFoldersRepository
import com.lormevio.notate.model.FolderType
import com.lormevio.notate.model.UniId

/**
 * The local folder that an item made in the list [UniId] goes into: the folder itself, the folder
 * that a smart folder filters on, or 0 (no folder: unfiled) for the other lists and for a folder
 * that is gone.
 */
class ResolveLocalFolderId(
    private val smartFoldersRepository: SupportSmartFoldersRepository,
    private val foldersRepository: SupportFoldersRepository
) {
    operator fun invoke(list: UniId): Long {
        val folderId = when (list.folderType) {
            FolderType.SERVER_FOLDER -> list.localId
            FolderType.SMART_FOLDER -> smartFoldersRepository.getSmartFolderById(list.localId)?.filterFolderId
            else -> null
        }
        return folderId?.takeIf { foldersRepository.getFolderById(it) != null } ?: 0L
    }
}
