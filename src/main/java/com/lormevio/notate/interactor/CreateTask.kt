package com.lormevio.notate.interactor

import com.lormevio.notate.db.SupportTasksRepository
import com.lormevio.notate.domain.usecases.ResolveLocalFolderId
import com.lormevio.notate.model.UniId

/**
 * Makes a new, untitled task in the folder that the list [UniId] stands for (unfiled when it
 * stands for none) and returns its id; the editor then asks for its title.
 */
class CreateTask(
    private val tasksRepository: SupportTasksRepository,
    private val resolveLocalFolderId: ResolveLocalFolderId
) {
    operator fun invoke(folderId: UniId?): Long =
        tasksRepository.createTask(folderId?.let { resolveLocalFolderId(it) } ?: 0L, "", true)
}
