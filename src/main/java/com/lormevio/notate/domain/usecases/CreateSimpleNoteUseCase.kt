package com.lormevio.notate.domain.usecases

import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.model.NBNote

/** A new empty note with the given name, unfiled and marked for the server. */
class CreateSimpleNoteUseCase(private val notesRepository: SupportNotesRepository) {
    operator fun invoke(name: String): NBNote =
        notesRepository.getNoteById(notesRepository.createNote(0L, name, true, false))
}
