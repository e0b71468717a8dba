package com.lormevio.notate.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lormevio.notate.db.SupportTasksRepository
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.model.TaskStatus
import com.lormevio.notate.model.inline.FlaggedEmailId
import com.lormevio.notate.repository.flaggedemail.IFlaggedEmailsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import java.util.Date

/** The task list's state: it tells the list when the stored tasks change, and completes flagged e-mails. */
class TaskListViewModel(
    private val tasksRepository: SupportTasksRepository,
    private val flaggedEmailsRepository: IFlaggedEmailsRepository
) : ViewModel() {

    /** Set after the stored tasks changed (here or by a sync), so the list reloads. */
    val changes = MutableLiveData<Unit>()

    init {
        viewModelScope.launch(Dispatchers.IO) {
            tasksRepository.changes.debounce(300).collect { changes.postValue(Unit) }
        }
    }

    /** Marks the flagged e-mail done or not done; the next flagged-items sync sends it. */
    fun completeFlaggedEmail(id: FlaggedEmailId, completed: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val email = flaggedEmailsRepository.findAll().firstOrNull { it.id == id } ?: return@launch
            flaggedEmailsRepository.save(email.copy(
                taskStatus = if (completed) TaskStatus.Completed else TaskStatus.NotStarted,
                flaggedEmailCompleteDate = if (completed) Date() else null,
                syncStatus = SyncStatus.SYNCING_TO_EXCHANGE))
            changes.postValue(Unit)
        }
    }
}
