package com.lormevio.notate.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.model.changes.Change
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

/** The notes list's state: it tells the list when the stored notes change, and keeps the selection. */
class NoteListViewModel(private val notesRepository: SupportNotesRepository) : ViewModel() {

    /** Set after the stored notes changed, so the list reloads. */
    val changes = MutableLiveData<Unit>()

    private var selectedNoteIds: List<Long> = emptyList()

    init {
        // A burst of writes (a sync, a bulk action) gives one reload, a second after the last one.
        viewModelScope.launch(Dispatchers.IO) {
            notesRepository.changes.debounce(1000).collect { postChange(Change()) }
        }
    }

    fun setSelectedNoteIds(noteIds: List<Long>?) {
        selectedNoteIds = noteIds ?: emptyList()
    }
}
