/*
 * Runs an import screen in which every lifecycle callback first asks LockSmithWrapper and
 * KeyManager whether the app is initialized and the key check passes. If it does, the callback
 * runs its private Direct variant, which calls the superclass and, for creation and post-resume,
 * this screen's own setup. If it does not, only the superclass runs, and flags record the skipped
 * work. A later callback that passes the check replays that work in lifecycle order. The launch
 * intent is queued at creation, handed to ImportViewModel after resume, and the view model's
 * events finish the screen.
 */
package com.lormevio.notate.ui.imports

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PersistableBundle
import android.os.PowerManager
import android.widget.Toast

import com.valmelix.FPIntent
import com.valmelix.FPReflect
import com.valmelix.locksmith.ActivityTracker
import com.valmelix.locksmith.AppConfig
import com.valmelix.locksmith.LockSmithWrapper
import com.valmelix.locksmith.key.KeyManager
import com.valmelix.logger.Logger
import com.lormevio.notate.activity.template.BaseActivityKt
import com.lormevio.notate.ui.extension.observeEvent
import com.lormevio.notate.ui.extension.viewModel

import java.util.Queue
import java.util.concurrent.ArrayBlockingQueue

import org.kodein.di.KodeinAware

import timber.log.Timber

class ImportActivity : BaseActivityKt(), KodeinAware {

    private val viewModel: ImportViewModel by viewModel()

    /**
     * Only onCreateDirect adds to this queue, and only when there is no saved state. Only
     * handleIntent removes from it, one intent per passing post-resume. ArrayBlockingQueue.add
     * throws IllegalStateException once all 10 slots are full.
     */
    private var intentsQueue: Queue<Intent> = ArrayBlockingQueue(10)

    override fun onCreate(savedInstanceState: Bundle?) {
        // activityOnCreateFinished sits in the outer finally, so it runs on every exit path,
        // including the early return after finish.
        ActivityTracker.activityOnCreateStarted(this)
        try {
            // Starts false for each creation; only onPostCreate sets it, and onResume reads it.
            classChanged = false

            // super.onCreate must still run before finish, because Android requires it. The saved
            // state is dropped with null.
            if (!LockSmithWrapper.ensureSecureAppsAvailable(this)) {
                super.onCreate(null)
                super.finish()
                return
            }

            // The endKeyCheck in the finally below pairs with this checkKey even if creation
            // throws.
            if (KeyManager.checkKey(this, true)) {
                try {
                    needsRecreate = false
                    LockSmithWrapper.invokeApplicationOnCreate()
                    // When ignoreSavedState is set, the bundle is treated as absent.
                    // onCreateDirect then acts as on a fresh launch and queues the current intent.
                    onCreateDirect(if (ignoreSavedState) null else savedInstanceState)
                    // The secure window flag is applied here only when the tracker confirms the
                    // call came from this activity.
                    if (ActivityTracker.isOnCreateCallFromActivity(this)) {
                        LockSmithWrapper.applySecureWindowFlag((this as android.app.Activity).window)
                    }
                } finally {
                    KeyManager.endKeyCheck()
                }
            } else {
                // creation is replayed once the session is available
                needsRecreate = true
                // The bundle is kept so that the replay in onStart, onRestart, onResume or
                // onNewIntent creates the screen with the same state.
                pendingSavedState = savedInstanceState
                Logger.w(
                    "LockSmithWrapper",
                    "SAM is not logged - killing the current process. The new process will be recreated once SAM is logged in"
                )
                android.os.Process.killProcess(android.os.Process.myPid())
            }
        } finally {
            ActivityTracker.activityOnCreateFinished(this)
        }
    }

    override fun onDestroy() {
        // Both branches end in super.onDestroy. The Direct path is used only when initialization
        // finished and creation was not left pending.
        if (LockSmithWrapper.isAppInitialized() && !needsRecreate) {
            onDestroyDirect()
        } else {
            super.onDestroy()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // On failure only one intent is held, so a second intent arriving before the check passes
        // overwrites the first.
        if (LockSmithWrapper.isAppInitialized() && KeyManager.checkKey(this)) {
            try {
                // Cleared first because this intent is delivered directly below; otherwise
                // onResume would deliver a stale one.
                pendingIntent = null
                LockSmithWrapper.invokeApplicationOnCreate()
                // replay the lifecycle calls deferred while the session was unavailable
                if (needsRecreate) {
                    needsRecreate = false
                    // With usePersistedState set, the replay goes through LockSmithWrapper with
                    // the persistable bundle. Otherwise it calls the Direct methods.
                    if (usePersistedState) {
                        LockSmithWrapper.invokeActivityOnCreate(this, pendingSavedState, pendingPersistentState as PersistableBundle?)
                        LockSmithWrapper.invokeActivityOnPostCreate(this, pendingSavedState, pendingPersistentState as PersistableBundle?)
                    } else {
                        onCreateDirect(pendingSavedState)
                        onPostCreateDirect(pendingSavedState)
                    }
                }

                // Set by a failed onStart. Replaying it here means the superclass has been started
                // before the intent reaches it.
                if (needsStart) {
                    needsStart = false
                    onStartDirect()
                }

                onNewIntentDirect(intent)
            } finally {
                KeyManager.endKeyCheck()
            }
        } else {
            pendingIntent = intent
            super.onNewIntent(intent)
        }
    }

    override fun onTitleChanged(title: CharSequence?, color: Int) {
        // A title change before initialization finishes the screen. While creation is deferred,
        // only the superclass sees the change.
        if (!LockSmithWrapper.isAppInitialized()) {
            super.onTitleChanged(title, color)
            super.finish()
            return
        }
        if (needsRecreate) {
            super.onTitleChanged(title, color)
        } else {
            onTitleChangedDirect(title, color)
        }
    }

    override fun onPause() {
        LockSmithWrapper.updatePasswordPromptState(false)
        // Clearing the class name means the next onPostCreate always sets classChanged, since ""
        // never equals a class name.
        LockSmithWrapper.lastActivityClass = ""
        try {
            // This mirrors the branch the last onResume took. endKeyCheck runs in both cases.
            if (bypassLockCheck) {
                super.onPause()
            } else {
                onPauseDirect()
            }
        } finally {
            KeyManager.endKeyCheck()
        }
    }

    override fun onUserInteraction() {
        // Each touch or key interaction is recorded with KeyManager before the superclass is told.
        KeyManager.recordUserActivity()
        onUserInteractionDirect()
    }

    override fun onResume() {
        if (!(this as android.app.Activity).isFinishing) {
            LockSmithWrapper.updatePasswordPromptState(true)
        }

        // Used only to log a skipped resume while the screen is off.
        val powerManager = (this as android.app.Activity).getSystemService(Context.POWER_SERVICE) as PowerManager

        // Order on success: application create, config request, replay of create and post-create,
        // start, held intent, clearing of bypassLockCheck, secure flag, then super.onResume.
        // Example: if onCreate failed its check, needsRecreate is true, so
        // onCreateDirect(pendingSavedState) and onPostCreateDirect run here before onStartDirect.
        if (!(this as android.app.Activity).isFinishing &&
            LockSmithWrapper.isAppInitialized() &&
            KeyManager.checkKey(this)
        ) {
            LockSmithWrapper.invokeApplicationOnCreate()
            LockSmithWrapper.requestAppConfig(this)

            if (needsRecreate) {
                needsRecreate = false
                if (usePersistedState) {
                    LockSmithWrapper.invokeActivityOnCreate(this, pendingSavedState, pendingPersistentState as PersistableBundle?)
                    LockSmithWrapper.invokeActivityOnPostCreate(this, pendingSavedState, pendingPersistentState as PersistableBundle?)
                } else {
                    onCreateDirect(pendingSavedState)
                    onPostCreateDirect(pendingSavedState)
                }
            }

            if (needsStart) {
                needsStart = false
                onStartDirect()
            }

            if (pendingIntent != null) {
                onNewIntentDirect(pendingIntent)
                pendingIntent = null
            }

            // Cleared so that the following onPostResume, onPause, onStop and onSaveInstanceState
            // take their Direct paths.
            bypassLockCheck = false

            LockSmithWrapper.applySecureWindowFlag((this as android.app.Activity).window)

            onResumeDirect()
        } else {
            if (!powerManager.isScreenOn) {
                Logger.d("LockSmithWrapper", "screen off .. skip on resume")
            }
            // Makes onPostResume skip onPostResumeDirect, so handleIntent does not run. The queued
            // intent waits for a resume that passes the check.
            bypassLockCheck = true
            super.onResume()
        }

        // classChanged is reset only in onCreate. Once set, this keyboard check runs on every
        // resume of this instance. It finishes the screen when config disables custom keyboards
        // and an untrusted input method is active.
        if (classChanged && AppConfig.isCustomKeyboardDisabled() &&
            LockSmithWrapper.hasUntrustedInputMethod(this)
        ) {
            LockSmithWrapper.registerReceivers(this)
            (this as android.app.Activity).finish()
        }
    }

    override fun onPostResume() {
        if (bypassLockCheck) {
            super.onPostResume()
        } else {
            onPostResumeDirect()
        }
    }

    override fun onStart() {
        // On success any deferred creation is replayed before onStartDirect. On failure needsStart
        // records the skipped start for onRestart, onResume or onNewIntent.
        if (LockSmithWrapper.isAppInitialized() && KeyManager.checkKey(this, true)) {
            try {
                needsStart = false
                LockSmithWrapper.invokeApplicationOnCreate()
                if (needsRecreate) {
                    needsRecreate = false
                    if (usePersistedState) {
                        LockSmithWrapper.invokeActivityOnCreate(this, pendingSavedState, pendingPersistentState as PersistableBundle?)
                        LockSmithWrapper.invokeActivityOnPostCreate(this, pendingSavedState, pendingPersistentState as PersistableBundle?)
                    } else {
                        onCreateDirect(pendingSavedState)
                        onPostCreateDirect(pendingSavedState)
                    }
                }
                onStartDirect()
            } finally {
                KeyManager.endKeyCheck()
            }
        } else {
            needsStart = true
            super.onStart()
        }
    }

    override fun onRestart() {
        if (LockSmithWrapper.isAppInitialized() && KeyManager.checkKey(this)) {
            LockSmithWrapper.invokeApplicationOnCreate()
            try {
                if (needsRecreate) {
                    needsRecreate = false
                    if (usePersistedState) {
                        LockSmithWrapper.invokeActivityOnCreate(this, pendingSavedState, pendingPersistentState as PersistableBundle?)
                        LockSmithWrapper.invokeActivityOnPostCreate(this, pendingSavedState, pendingPersistentState as PersistableBundle?)
                    } else {
                        onCreateDirect(pendingSavedState)
                        onPostCreateDirect(pendingSavedState)
                    }
                }
                // The start of this cycle was skipped, so onStartDirect then onStopDirect replay
                // it. The superclass then sees start and stop before restart.
                if (needsStart) {
                    needsStart = false
                    onStartDirect()
                    onStopDirect()
                }
                onRestartDirect()
            } finally {
                KeyManager.endKeyCheck()
            }
        } else {
            super.onRestart()
        }
    }

    /**
     * None of these flags is written to the saved-state bundle, so each new instance starts with
     * all of them false or null.
     */
    @Transient
    private var classChanged = false

    /**
     * Holds the latest intent that arrived while the check failed; onResume or onNewIntent
     * delivers it later.
     */
    @Transient
    private var pendingIntent: Intent? = null

    /**
     * True after a resume that skipped the lock path. Pause, post-resume, stop and state saving
     * then call only the superclass.
     */
    @Transient
    private var bypassLockCheck = false

    /**
     * True while creation has been skipped and still needs replaying.
     */
    @Transient
    private var needsRecreate = false

    /**
     * True while a start has been skipped and still needs replaying.
     */
    @Transient
    private var needsStart = false

    /**
     * Set when state was saved during a bypassed resume; onCreate then treats the bundle as null.
     */
    @Transient
    private var ignoreSavedState = false

    @Transient
    private var usePersistedState = false

    @Transient
    private var pendingSavedState: Bundle? = null

    /**
     * Cast to PersistableBundle? at each replay; any other type throws ClassCastException.
     */
    @Transient
    private var pendingPersistentState: Any? = null

    companion object {
        /**
         * Tag for the Timber log in handleIntent.
         */
        private val TAG = FPReflect.getSimpleName(ImportActivity::class.java)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (bypassLockCheck) {
            // Dropping pendingSavedState here means a later replay creates the screen with a null
            // bundle.
            ignoreSavedState = true
            pendingSavedState = null
            super.onSaveInstanceState(outState)
        } else {
            ignoreSavedState = false
            onSaveInstanceStateDirect(outState)
        }
    }

    override fun onStop() {
        // Logs are flushed after either branch, so the flush runs on every stop.
        LockSmithWrapper.updatePasswordPromptState(false)
        if (bypassLockCheck) {
            super.onStop()
        } else {
            onStopDirect()
        }
        Logger.flushLogs()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Mirrors onCreate: the superclass gets null state, then the screen finishes.
        if (!LockSmithWrapper.isAppInitialized()) {
            super.onPostCreate(null)
            super.finish()
            return
        }

        if (needsRecreate) {
            super.onPostCreate(savedInstanceState)
        } else {
            onPostCreateDirect(savedInstanceState)
        }

        // javaClass.toString() yields a string such as "class
        // com.lormevio.notate.ui.imports.ImportActivity". If the stored name differs, or was
        // cleared by onPause, classChanged becomes true.
        val className: String = javaClass.toString()
        if (LockSmithWrapper.lastActivityClass.isEmpty() || LockSmithWrapper.lastActivityClass != className) {
            classChanged = true
            LockSmithWrapper.lastActivityClass = className
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        onRestoreInstanceStateDirect(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Before initialization the result is dropped, and the superclass never sees it.
        if (!LockSmithWrapper.isAppInitialized()) return

        LockSmithWrapper.updatePasswordPromptState(true)

        // request code used by LockSmith itself
        if (requestCode == LockSmithWrapper.PASSWORD_REQUEST_CODE) {
            // Any other result code for this request is ignored, and the screen stays open.
            if (resultCode == 1) {
                super.finish()
            } else if (resultCode == LockSmithWrapper.RESULT_CODE_ALERT || resultCode == LockSmithWrapper.RESULT_CODE_MARKET || resultCode == LockSmithWrapper.RESULT_CODE_BROWSER) {
                // For these three codes data must be non-null, otherwise !! throws
                // NullPointerException.
                LockSmithWrapper.launchMdmClient(LockSmithWrapper.appContext, data!!.dataString, resultCode)
                super.finish()
            }
        } else {
            onActivityResultDirect(requestCode, resultCode, data)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // This reads the appInitialized property rather than isAppInitialized(). Both branches
        // reach super.attachBaseContext.
        if (LockSmithWrapper.appInitialized) {
            attachBaseContextDirect(newBase)
        } else {
            super.attachBaseContext(newBase)
        }
    }

    /** START - internal overrides */
    private fun attachBaseContextDirect(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    private fun onActivityResultDirect(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Creation is the only place the launch intent is queued. A recreation with saved state queues
     * nothing, so an import is not repeated.
     */
    private fun onCreateDirect(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.lormevio.notate.R.layout.activity_import)
        observeEvents()

        if (savedInstanceState == null) {
            intentsQueue.add(intent)
        }
    }

    private fun onDestroyDirect() {
        super.onDestroy()
    }

    private fun onNewIntentDirect(intent: Intent?) {
        super.onNewIntent(intent)
    }

    private fun onPauseDirect() {
        super.onPause()
    }

    private fun onPostCreateDirect(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    private fun onPostResumeDirect() {
        // handleIntent runs after the superclass, so each passing post-resume imports at most one
        // queued intent.
        super.onPostResume()
        handleIntent()
    }

    private fun onRestartDirect() {
        super.onRestart()
    }

    private fun onRestoreInstanceStateDirect(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    private fun onResumeDirect() {
        super.onResume()
    }

    private fun onSaveInstanceStateDirect(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    private fun onStartDirect() {
        super.onStart()
    }

    private fun onStopDirect() {
        super.onStop()
    }

    private fun onTitleChangedDirect(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
    }

    private fun onUserInteractionDirect() {
        super.onUserInteraction()
    }
    /** END - internal overrides */

    private fun handleIntent() {
        Timber.tag(TAG).i("handleIntent(queue: ${intentsQueue.size})")

        // poll returns null on an empty queue, so a later resume does nothing instead of importing
        // again.
        val intent = intentsQueue.poll()

        intent?.also {
            // The stream Uri can be null when the extra is absent. It is passed on as is, together
            // with the intent's MIME type.
            val streamUri = FPIntent.getParcelableExtra<Uri>(intent, Intent.EXTRA_STREAM)
            viewModel.import(streamUri, intent.type)
        }
    }

    private fun observeEvents() {
        // Opening the imported note ends the import screen.
        viewModel.openNoteEvent.observeEvent(this) {
            intentUtil.openNote(this, it, true, false, true)
            finish()
        }
        // A denied import shows a long toast, then finishes.
        viewModel.accessDeniedEvent.observeEvent(this) {
            Toast.makeText(
                this,
                com.lormevio.notate.ui.R.string.functionaly_has_been_disabled_by_administrator,
                Toast.LENGTH_LONG
            ).show()
            finish()
        }
    }

}
