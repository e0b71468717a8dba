package com.lormevio.notate.data.storage.synchronization

import com.lormevio.notate.model.SynchronizationState
import com.lormevio.notate.repository.synchronization.ISynchronizationRepository
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.ConflatedBroadcastChannel

/**
 * Keeps the background synchronisation state in memory: the flagged-items service starts and stops
 * it, the task lists watch it (a new watcher gets the latest state first).
 */
class SynchronizationStorage : ISynchronizationRepository {

    private val state = ConflatedBroadcastChannel(SynchronizationState())

    override fun applyState(action: ISynchronizationRepository.Action) {
        val synchronizing = action == ISynchronizationRepository.Action.StartFlaggedItemsSynchronization
        state.trySend(state.value.copy(isFlaggedItemsSynchronizing = synchronizing))
    }

    override fun getState(): BroadcastChannel<SynchronizationState> = state
}
