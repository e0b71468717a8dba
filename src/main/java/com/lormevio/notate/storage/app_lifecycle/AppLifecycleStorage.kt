package com.lormevio.notate.storage.app_lifecycle

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.lormevio.notate.extension.timber
import com.lormevio.notate.model.AppLifecycleState
import com.lormevio.notate.model.IApplicationLifecycleListener
import com.lormevio.notate.repository.app_lifecycle.IAppLifecycleRepository
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

/**
 * Get subscribed on the application lifecycle and operates as a state machine.
 */
class AppLifecycleStorage : IApplicationLifecycleListener, IAppLifecycleRepository, LifecycleObserver {

    /**
     * Conflated, so collectors get only the latest state, and it starts as Background so a new
     * collector has a value before any lifecycle event arrives.
     */
    private val stateChannel = ConflatedBroadcastChannel<AppLifecycleState>(AppLifecycleState.Background)

    /**
     * Returns the flow of the current lifecycle state, which are equal to one of:
     * AppLifecycleState = Foreground | Background.
     */
    override fun getState(): Flow<AppLifecycleState> = stateChannel.asFlow()

    /**
     * Start listen for the lifecycle events.
     */
    override fun onCreate(app: Application) {
        val processLifecycleOwner = ProcessLifecycleOwner.get()
        // ProcessLifecycleOwner reports ON_START and ON_STOP for the whole process, not for each
        // activity, so switching between activities inside the app fires no events here.
        processLifecycleOwner.lifecycle.addObserver(this)
    }

    /**
     * This method will be invoked on each app stop.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        timber.i("onAppBackgrounded")
        // offer on a conflated channel never suspends; it replaces any state no collector has read
        // yet.
        stateChannel.trySend(AppLifecycleState.Background)
    }

    /**
     * This method will be invoked on each app start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        timber.i("onAppForegrounded")
        stateChannel.trySend(AppLifecycleState.Foreground)
    }

}
