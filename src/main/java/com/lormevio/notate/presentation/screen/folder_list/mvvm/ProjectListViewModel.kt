/*
 * Keeps the folder-list screen's LiveData up to date from four background coroutines, started at
 * construction on the IO dispatcher and ended when viewModelScope is cancelled. Synchronization
 * state is passed through unchanged. Flagged emails are reduced to whether any task is unfinished.
 * Folder changes become a debounced signal, and smart folders are reloaded in full on each change.
 * Writes use postValue because they run off the main thread.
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
import com.lormevio.notate.model.SynchronizationState
import com.lormevio.notate.model.TaskStatus
import com.lormevio.notate.repository.flaggedemail.IFlaggedEmailsRepository
import com.lormevio.notate.repository.synchronization.ISynchronizationRepository
import com.lormevio.notate.ui.extension.mutable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class ProjectListViewModel(
    private val foldersRepo: SupportFoldersRepository,
    private val smartFoldersRepo: SupportSmartFoldersRepository,
    private val synchronizationRepository: ISynchronizationRepository,
    private val flaggedEmailsRepository: IFlaggedEmailsRepository
) : ViewModel() {
    val synchronizationState = mutable<SynchronizationState>()
    val hasUncompletedFlaggedEmails = mutable(false)
    /**
     * This is a LiveEvent, so each posted change reaches an observer once rather than being
     * replayed to observers that attach later.
     */
    val changes = LiveEvent<Unit>()
    val smartFolders = MutableLiveData<List<NBSmartFolder>>(emptyList())

    init {
        viewModelScope.launch(Dispatchers.IO) { observeSynchronizationState() }
        viewModelScope.launch(Dispatchers.IO) { observeFlaggedEmailEvents() }
        viewModelScope.launch(Dispatchers.IO) { observeFolders() }
        viewModelScope.launch(Dispatchers.IO) { observeSmartFolders() }
    }

    private suspend fun observeSynchronizationState() {
        synchronizationRepository.getState()
            .openSubscription()
            .consumeEach {
                synchronizationState.postValue(it)
            }
    }

    private suspend fun observeFlaggedEmailEvents() {
        // Visibility is computed once before subscribing, so the section is correct even if no
        // event ever arrives.
        updateFlaggedEmailSectionVisibility()
        flaggedEmailsRepository.getEventSource()
            .consumeEach {
                updateFlaggedEmailSectionVisibility()
            }
    }

    private suspend fun updateFlaggedEmailSectionVisibility() {
        val emails = flaggedEmailsRepository.findAll()
        // This is true if at least one email is not Completed. An empty list gives false.
        hasUncompletedFlaggedEmails.postValue(emails.any { it.taskStatus != TaskStatus.Completed })
    }

    private suspend fun observeFolders() {
        // A burst of changes within 1000 ms collapses into one signal, sent 1000 ms after the last
        // change.
        foldersRepo.changes.debounce(1000).onEach {
            changes.postValue(Unit)
        }.collect()
    }

    private suspend fun observeSmartFolders() {
        // The list is loaded before collecting changes, so it is filled without waiting for the
        // first change.
        loadSmartFolders()
        smartFoldersRepo.changes.onEach {
            loadSmartFolders()
        }.collect()
    }

    private fun loadSmartFolders() {
        val smartFoldersForUI = smartFoldersRepo.getSmartFoldersForUI(FolderClass.Task)
        smartFolders.postValue(smartFoldersForUI)
    }
}
