/*
 * Runs the splash screen's startup: once policies load, it writes a large temporary file to check
 * for free space, then waits for authorization, starts server sync for the notebook and posts a
 * navigation event. The screen learns progress only through LiveData: a busy flag, a one-shot
 * free-space warning and a one-shot go-next event.
 */
package com.lormevio.notate.screen.splash

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.valmelix.FPReflect
import com.valmelix.transformer.wrapper.AppStorage
import com.valmelix.transformer.wrapper.FileRef
import com.valmelix.transformer.wrapper.SecureFileWriter
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.di.createSplashViewModel
import com.lormevio.notate.model.AuthorizationState
import com.lormevio.notate.repository.authorizaton.IAuthorizationRepository
import com.lormevio.notate.repository.logs.ILogsRepository
import com.lormevio.notate.repository.mdm.IMdmLifecycleListener
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.sync.SyncManager
import com.lormevio.notate.ui.core.CoroutineScopedViewModel
import com.lormevio.notate.ui.core.Event
import com.lormevio.notate.ui.extension.event
import com.lormevio.notate.ui.extension.mutable
import kotlinx.coroutines.channels.consume
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.kodein.di.KodeinAware
import org.kodein.di.direct
import timber.log.Timber

class SplashViewModel(
    private val context: Context,
    private val exchangeAccountRepository: SupportExchangeAccountRepository,
    private val syncManager: SyncManager,
    private val policyRepository: IPolicyRepository,
    private val logsRepository: ILogsRepository,
    private val authorizationRepository: IAuthorizationRepository
) : CoroutineScopedViewModel() {

    /**
     * True only while the policy wait runs; postValue lets the background coroutine set it.
     */
    val isRetrievingPolicies: MutableLiveData<Boolean> = mutable(false)

    val freeSpaceWarningEvent: MutableLiveData<Event<Unit>> = event()

    val gotoNextScreenEvent: MutableLiveData<Event<Unit>> = event()

    fun waitForPolicies() {
        launch {
            isRetrievingPolicies.postValue(true)
            policyRepository.waitForPolicies(this)
            isRetrievingPolicies.postValue(false)
            // On a failed check the warning dialog goes on to the next screen once confirmed.
            if (checkTheFreeSpace()) {
                // Authorization is reached before sync starts and before the next screen is
                // requested; a failed space check skips all three steps.
                waitAuthorizationState()
                startSynchronization()
                gotoNextScreenEvent.postValue(Event(Unit))
            }
        }
    }

    // Suspends until the authorization state channel reports Authorized
    suspend fun waitAuthorizationState() {
        // consume cancels the channel once first returns, whether it matched or threw.
        authorizationRepository.state.consume {
            receiveAsFlow().first { it == AuthorizationState.Authorized }
        }
    }

    /**
     * Writes 200,000,000 / 10,000 = 20,000 chunks of 10,000 bytes, about 200 MB, into a temp file
     * in the files directory; any exception, such as running out of space, is logged, posts the
     * warning and yields false. The finally block deletes the file on both paths.
     */
    suspend fun checkTheFreeSpace(): Boolean = with(FileRef.createTempFile("check_", "", AppStorage.getFilesDir(context))) {
        try {
            val checkBuffer = ByteArray(CHECKED_BUFFER_SIZE)
            for(i in 0 until CHECKED_BUFFER_SIZE) {
                // toByte wraps, so index 200 becomes -56 and index 256 becomes 0.
                checkBuffer[i] = i.toByte()
            }
            SecureFileWriter(this).use { stream ->
                repeat((CHECKED_FREE_SPACE_SIZE / CHECKED_BUFFER_SIZE).toInt()) {
                    stream.write(checkBuffer)
                    stream.flush()
                }
            }
            return true
        } catch (exception: Exception) {
            Timber.tag(TAG).e(exception, "checkTheFreeSpace")
            freeSpaceWarningEvent.postValue(Event(Unit))
            return false
        } finally {
            this.delete()
        }
    }

    fun startSynchronization() {
        // With no notebook, no sync starts; otherwise its lock is cleared before server sync
        // begins for the same id.
        val EWSNotebook = exchangeAccountRepository.ewsNotebook
        if (EWSNotebook != null) {
            syncManager.clearLocked(EWSNotebook.id)
            syncManager.startServerSync(EWSNotebook.id)
        }
    }

    private var debugModeCounter = 8

    fun tryToEnableDebugMode() {
        // Post-decrement compares the old value: calls one to eight count 8 down to 1, the ninth
        // sees 0 and sends logs, and every later call sends again.
        if(debugModeCounter-- <= 0) {
            logsRepository.sendLogsByEmail()
        }
    }
    /** Makes the splash screen's ViewModel from the activity's container. */
    class Factory(
        private val activity: Activity,
        private val mdmLifecycleListeners: Set<IMdmLifecycleListener>
    ) : ViewModelProvider.Factory {
        /**
         * The container yields a SplashViewModel whatever modelClass asks for, so the cast to T is
         * unchecked.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            (activity as KodeinAware).direct.createSplashViewModel() as T
    }

        companion object {
        private val TAG = FPReflect.getSimpleName(SplashViewModel::class.java)
        private const val CHECKED_BUFFER_SIZE = 10_000
        private const val CHECKED_FREE_SPACE_SIZE = 200_000_000
    }
}
