/*
 * Feeds the notes folder list from two repository change streams, each collected in its own IO
 * coroutine on viewModelScope, so both stop when the ViewModel is cleared.
 */
package com.lormevio.notate.presentation.screen.folder_list.mvvm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportSmartFoldersRepository
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.NBSmartFolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/** The notes folder list's data: an event when the notebooks change, and the smart notebooks. */
class NotesFoldersViewModel(
    private val foldersRepo: SupportFoldersRepository,
    private val smartFoldersRepo: SupportSmartFoldersRepository
) : ViewModel() {
    val changes = LiveEvent<Unit>()
    val smartFolders = MutableLiveData<List<NBSmartFolder>>(emptyList())

    init {
        viewModelScope.launch(Dispatchers.IO) {
            // debounce(1000) waits for one quiet second, so a burst of ten folder changes posts a
            // single event; the event carries no data.
            foldersRepo.changes.debounce(1000).onEach { changes.postValue(Unit) }.collect()
        }
        viewModelScope.launch(Dispatchers.IO) {
            // The smart notebooks are loaded once before listening, then reloaded on every change
            // without any debouncing.
            smartFolders.postValue(smartFoldersRepo.getSmartFoldersForUI(FolderClass.StickyNote))
            smartFoldersRepo.changes.onEach {
                smartFolders.postValue(smartFoldersRepo.getSmartFoldersForUI(FolderClass.StickyNote))
            }.collect()
        }
    }
}
