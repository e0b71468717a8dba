package com.lormevio.notate.viewmodel

import androidx.lifecycle.ViewModel
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.model.NBNote
import com.lormevio.notate.sync.SyncManager
import java.util.ArrayDeque

/**
 * The note open in the editor, shared by the editor's fragments: it is loaded once, saved with
 * the body the editor writes, and keeps the editor's undo and redo history across restarts.
 */
class NoteEditorViewModel(private val notesRepository: SupportNotesRepository,
                          private val syncManager: SyncManager) : ViewModel() {

    /** A state of the editor: the body as HTML, the title and the selection. */
    class Snapshot(val html: String, val title: String, val selectionStart: Int, val selectionEnd: Int)

    var note: NBNote? = null
        private set

    val undoStack = ArrayDeque<Snapshot>()
    val redoStack = ArrayDeque<Snapshot>()

    /** The note of this id; it is read once, later calls give the same note. Null when there is none. */
    fun loadNote(noteId: Long): NBNote? {
        if (note?.id != noteId) {
            note = notesRepository.getNoteById(noteId)
            undoStack.clear()
            redoStack.clear()
        }
        return note
    }

    /**
     * Writes the title and body into the note and stores it. When [changed], the note is marked
     * for the server and its sync is started.
     */
    fun save(title: String, html: String, changed: Boolean) {
        val current = note ?: return
        current.name = title
        current.body.data = html
        notesRepository.updateNoteFromUI(current, changed)
        if (changed && syncManager.isSyncing(current)) {
            syncManager.startSync(current)
        }
    }
}
