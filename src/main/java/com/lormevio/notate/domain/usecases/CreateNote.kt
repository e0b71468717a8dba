package com.lormevio.notate.domain.usecases

import android.content.Context
import com.lormevio.notate.R
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.model.UniId

/**
 * Makes a new, empty note in the folder that the list [UniId] stands for and returns its id. The
 * note is marked as just created, so that the next sync sends it.
 */
class CreateNote(
    private val context: Context,
    private val resolveLocalFolderId: ResolveLocalFolderId,
    private val notesRepository: SupportNotesRepository
) {
    operator fun invoke(list: UniId): Long = notesRepository.createNote(
        folderId = resolveLocalFolderId(list),
        text = context.getString(R.string.menu_folders_new_note),
        modified = true,
        markdown = false
    )
}
