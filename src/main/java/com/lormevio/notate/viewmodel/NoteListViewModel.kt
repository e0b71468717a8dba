package com.lormevio.notate.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.model.OpenInApp
import com.lormevio.notate.model.changes.Change
import com.lormevio.notate.model.inline.NoteId
import com.lormevio.notate.repository.openin.IOpenInRepository
import com.lormevio.notate.ui.core.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

/**
 * The notes list's state: it tells the list when the stored notes change, keeps the selection and
 * opens the selected notes in another app through the open-in channels.
 */
class NoteListViewModel(
    private val notesRepository: SupportNotesRepository,
    private val openInRepositories: Set<IOpenInRepository>
) : ViewModel() {

    /** Set after the stored notes changed, so the list reloads. */
    val changes = MutableLiveData<Unit>()

    /** The apps that the selected notes can be opened in, for the chooser. */
    val openInAppsListEvent = MutableLiveData<Event<List<OpenInApp>>>()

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

    fun openIn() {
        val noteIds = selectedNoteIds.map { NoteId(it) }
        viewModelScope.launch(Dispatchers.IO) {
            openInAppsListEvent.postValue(Event(openInRepositories.flatMap { it.getAvailableApps(noteIds) }))
        }
    }

    fun openInWith(app: OpenInApp) {
        val noteIds = selectedNoteIds.map { NoteId(it) }
        viewModelScope.launch(Dispatchers.IO) {
            openInRepositories.firstOrNull { it.channel == app.channel }?.openIn(noteIds, app)
        }
    }
}
