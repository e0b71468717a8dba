package com.lormevio.notate.repository.synchronization

import com.lormevio.notate.model.SynchronizationState
import kotlinx.coroutines.channels.BroadcastChannel

/** The background synchronisation state, set by the synchronising services and watched by the lists. */
interface ISynchronizationRepository {
    enum class Action { StartFlaggedItemsSynchronization, StopFlaggedItemsSynchronization }

    fun applyState(action: Action)

    fun getState(): BroadcastChannel<SynchronizationState>
}
