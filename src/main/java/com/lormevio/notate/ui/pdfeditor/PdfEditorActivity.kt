/*
 * Hosts a PDF viewer/editor for one note. The note id comes from the launching intent and is bound
 * into a child Kodein container. A view model's Ready state triggers a single PdfUiFragment build,
 * configured by the sharing permission and the read-only flag. Every lifecycle override checks
 * LockSmithWrapper.secureAppsValid and KeyManager.checkKey: when they pass, the work goes through
 * the private *Internal methods; otherwise the plain superclass call runs and flags record what
 * was skipped. Later passing callbacks (onStart, onRestart, onResume, onNewIntent) replay the
 * deferred create, post-create and start steps in that order, and key checks are closed with
 * KeyManager.endKeyCheck in finally blocks.
 */
package com.lormevio.notate.ui.pdfeditor

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.PersistableBundle
import android.os.PowerManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.valmelix.FPIntent
import com.valmelix.locksmith.ActivityTracker
import com.valmelix.locksmith.AppConfig
import com.valmelix.locksmith.LockSmithWrapper
import com.valmelix.locksmith.key.KeyManager
import com.valmelix.logger.Logger
import com.valmelix.transformer.wrapper.AppStorage
import com.valmelix.transformer.wrapper.clipboard.AccessibilityWrappers
import com.lormevio.notate.activity.OpenInAdapter
import com.lormevio.notate.activity.template.BaseActivityKt
import com.lormevio.notate.presentation.NotateApp
import com.lormevio.notate.ui.R
import com.lormevio.notate.ui.extension.observeEvent
import com.lormevio.notate.ui.extension.viewModel
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.configuration.sharing.ShareFeatures
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.ui.PdfUiFragmentBuilder
import java.util.EnumSet
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.LazyKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.singleton

class PdfEditorActivity : BaseActivityKt(), KodeinAware {

    companion object {
        private const val EXTRA_NOTE_ID = "EXTRA_NOTE_ID"

        /**
         * The id is read back by the kodein binding below; an intent without this extra resolves
         * to -1.
         */
        fun newInstance(context: Context, noteId: Long): Intent {
            return FPIntent(context, PdfEditorActivity::class.java).apply {
                putExtra(EXTRA_NOTE_ID, noteId)
            }
        }
    }

    // Intent received while the session was not available, delivered on resume
    @Transient
    private var pendingNewIntent: Intent? = null
    /**
     * Set when onResume took the skipped path; onPause, onPostResume, onStop and
     * onSaveInstanceState then use the plain superclass call, so internal pause and stop never run
     * without a matching internal resume.
     */
    @Transient
    private var resumeSkipped = false
    /**
     * True while onCreateInternal has not run because the key check failed; onDestroy,
     * onPostCreate and onTitleChanged bypass their internal handlers while it is set, and the next
     * passing callback clears it and replays creation.
     */
    @Transient
    private var createPending = false
    /**
     * Set when onStart fails the check; onResume, onNewIntent and onRestart run the deferred
     * onStartInternal and clear it.
     */
    @Transient
    private var startPending = false
    /**
     * When true, onCreate hands null instead of the system bundle to onCreateInternal, because
     * that bundle was saved while resume was skipped.
     */
    @Transient
    private var discardSavedState = false
    /**
     * Chooses how deferred creation is replayed: through
     * LockSmithWrapper.invokeActivityOnCreate/OnPostCreate with the persistable bundle when true,
     * or through onCreateInternal/onPostCreateInternal when false.
     */
    @Transient
    private var hasPersistentState = false
    /**
     * Bundle captured by a failed onCreate for later replay; dropped by onSaveInstanceState on the
     * skipped-resume path.
     */
    @Transient
    private var pendingSavedState: Bundle? = null
    /**
     * Cast to PersistableBundle? at each replay site.
     */
    @Transient
    private var pendingPersistentState: Any? = null
    /**
     * Set in onPostCreate when the last recorded activity class differs from this one; onResume
     * uses it to decide whether to run the keyboard check.
     */
    @Transient
    private var activityChanged = false

    /**
     * Extends the parent container and binds the note id as a Long singleton, read lazily from the
     * intent on first request.
     */
    override val kodein: LazyKodein = Kodein.lazy {
        extend(super.kodein)
        bind<Long>() with singleton { intent.getLongExtra(EXTRA_NOTE_ID, -1) }
    }
    private val viewModel: PdfEditorViewModel by viewModel()

    /**
     * Null until the transaction from createFragment has executed; commit() only schedules it, so
     * the lookup can still return null right after loadAttachment.
     */
    val pdfFragment: PdfUiFragment?
        get() {
            return supportFragmentManager.findFragmentById(R.id.container) as? PdfUiFragment
        }

    /**
     * Reached only after the key check passes, either from onCreate or replayed by a later
     * lifecycle callback. Ready states load the attachment, error events show a toast and finish,
     * close events finish.
     */
    private fun onCreateInternal(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pdf_editor)

        viewModel.state.observe(this, Observer { state ->
            when (state) {
                is PdfEditorState.Ready -> loadAttachment(state)
                else -> Unit
            }
        })
        viewModel.error.observeEvent(this) {
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show()
            finish()
        }
        viewModel.close.observeEvent(this) { finish() }

        prepareOpenInDialog()
        preventRotationForSmartphones()
    }

    /**
     * A failed orientation request is swallowed so creation continues with the default
     * orientation.
     */
    private fun preventRotationForSmartphones() {
        if (!NotateApp.isTablet()) {
            try {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            } catch (ignore: IllegalStateException) {
            }
        }
    }

    private fun prepareOpenInDialog() {
        // The tapped position indexes the same items list that feeds the adapter, so the selection
        // matches the row shown.
        viewModel.openInAppsListEvent.observeEvent(this) { items ->
            AccessibilityWrappers.showAlertDialog(
                AlertDialog.Builder(this)
                    .setAdapter(OpenInAdapter(items)) { _, which ->
                        viewModel.onOpenInAppSelected(items[which])
                    }
                    .create()
            )
        }
    }

    /**
     * The null check prevents a second fragment when Ready is delivered again while one already
     * sits in the container. Read-only mode also empties the share features, whatever the
     * permission says: a read-only note with sharing allowed still ends with no share features.
     */
    internal fun loadAttachment(state: PdfEditorState.Ready) {
        // Load PDF file only once
        if (pdfFragment == null) {
            val configurationBuilder = PdfActivityConfiguration.Builder(this)
                .autosaveEnabled(false)
                .disableDocumentEditor()
                .disablePrinting()
                .theme(R.style.AppTheme)

            if (!permissionService.allowIntentSharing()) {
                configurationBuilder.setEnabledShareFeatures(EnumSet.noneOf(ShareFeatures::class.java))
            }

            if (state.isReadOnly) {
                configurationBuilder
                    .disableAnnotationEditing()
                    .disableBookmarkEditing()
                    .disableDocumentEditor()
                    .disableFormEditing()
                    .disableOutline()
                    .disableDocumentInfoView()
                    .disableAnnotationList()
                    .disableBookmarkList()
                    .setEnabledShareFeatures(EnumSet.noneOf(ShareFeatures::class.java))
            }
            val configuration = configurationBuilder.build()
            // The PDF file is turned into a Uri through AppStorage before the fragment is built
            // from it.
            val pdfUri = AppStorage.fromFile(state.pdfFile)
            createFragment(pdfUri, configuration)
        }
    }

    private fun createFragment(documentUri: Uri, configuration: PdfActivityConfiguration): PdfUiFragment {
        // The builder is told to instantiate PdfEditorFragment, and replace swaps out whatever
        // fragment the container already holds.
        val fragment = PdfUiFragmentBuilder.fromUri(this, documentUri)
            .configuration(configuration)
            .fragmentClass(PdfEditorFragment::class.java)
            .build()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment)
        transaction.commit()

        return fragment
    }

    /**
     * Each *Internal method simply forwards to the superclass; the overrides below call them only
     * on the path where the session checks passed.
     */
    private fun attachBaseContextInternal(context: Context) {
        super.attachBaseContext(context)
    }

    private fun onActivityResultInternal(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun onDestroyInternal() {
        super.onDestroy()
    }

    private fun onNewIntentInternal(intent: Intent?) {
        super.onNewIntent(intent)
    }

    private fun onPauseInternal() {
        super.onPause()
    }

    private fun onPostCreateInternal(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    private fun onPostResumeInternal() {
        super.onPostResume()
    }

    private fun onRestartInternal() {
        super.onRestart()
    }

    private fun onRestoreInstanceStateInternal(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    private fun onResumeInternal() {
        super.onResume()
    }

    private fun onSaveInstanceStateInternal(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    private fun onStartInternal() {
        super.onStart()
    }

    private fun onStopInternal() {
        super.onStop()
    }

    private fun onTitleChangedInternal(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
    }

    private fun onUserInteractionInternal() {
        super.onUserInteraction()
    }

    override fun attachBaseContext(context: Context) {
        if (LockSmithWrapper.appInitialized) {
            attachBaseContextInternal(context)
        } else {
            super.attachBaseContext(context)
        }
    }

    /**
     * Nothing, not even super, runs when secureAppsValid is false. Results for
     * PASSWORD_REQUEST_CODE are consumed here: result 1 finishes, the alert, market and browser
     * codes pass the result's data string to launchMdmClient and then finish, and any other code
     * is ignored. All other request codes go to the normal handler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!LockSmithWrapper.secureAppsValid) {
            return
        }
        LockSmithWrapper.updatePasswordPromptState(true)
        // Result of the lock screen
        if (requestCode == LockSmithWrapper.PASSWORD_REQUEST_CODE) {
            if (resultCode == 1) {
                super.finish()
            } else if (resultCode == LockSmithWrapper.RESULT_CODE_ALERT || resultCode == LockSmithWrapper.RESULT_CODE_MARKET || resultCode == LockSmithWrapper.RESULT_CODE_BROWSER) {
                LockSmithWrapper.launchMdmClient(LockSmithWrapper.appContext, data!!.dataString, resultCode)
                super.finish()
            }
        } else {
            onActivityResultInternal(requestCode, resultCode, data)
        }
    }

    /**
     * The finally block makes sure ActivityTracker records the end of creation on every exit,
     * including the early returns. super.onCreate(null) is still called before finishing because
     * the framework requires super.onCreate to run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityTracker.activityOnCreateStarted(this)
        try {
            activityChanged = false
            if (!LockSmithWrapper.ensureSecureAppsAvailable(this)) {
                super.onCreate(null)
                super.finish()
                return
            }
            // The passing path clears createPending, creates the activity with or without the
            // saved bundle, and applies the secure window flag only when ActivityTracker reports
            // that the call came from the activity.
            if (KeyManager.checkKey(this, true)) {
                try {
                    createPending = false
                    LockSmithWrapper.invokeApplicationOnCreate()
                    onCreateInternal(if (discardSavedState) null else savedInstanceState)
                    if (ActivityTracker.isOnCreateCallFromActivity(this)) {
                        LockSmithWrapper.applySecureWindowFlag(window)
                    }
                } finally {
                    KeyManager.endKeyCheck()
                }
            } else {
                // Creation is deferred until the session is available again
                createPending = true
                // super.onCreate is not called on this path; the process is ended right after the
                // bundle is stored.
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
        // The internal destroy runs only if creation actually happened.
        if (LockSmithWrapper.secureAppsValid && !createPending) {
            onDestroyInternal()
        } else {
            super.onDestroy()
        }
    }

    /**
     * On the passing path the deferred create and start are replayed before the intent is
     * delivered. Otherwise the intent is kept so that onResume can deliver it once the check
     * passes.
     */
    override fun onNewIntent(intent: Intent?) {
        if (LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this)) {
            try {
                pendingNewIntent = null
                LockSmithWrapper.invokeApplicationOnCreate()
                if (createPending) {
                    createPending = false
                    if (hasPersistentState) {
                        LockSmithWrapper.invokeActivityOnCreate(this, pendingSavedState, pendingPersistentState as PersistableBundle?)
                        LockSmithWrapper.invokeActivityOnPostCreate(this, pendingSavedState, pendingPersistentState as PersistableBundle?)
                    } else {
                        onCreateInternal(pendingSavedState)
                        onPostCreateInternal(pendingSavedState)
                    }
                }
                if (startPending) {
                    startPending = false
                    onStartInternal()
                }
                onNewIntentInternal(intent)
            } finally {
                KeyManager.endKeyCheck()
            }
        } else {
            pendingNewIntent = intent
            super.onNewIntent(intent)
        }
    }

    override fun onPause() {
        // Clearing lastActivityClass makes the next onPostCreate of any activity see an empty
        // value and mark activityChanged.
        LockSmithWrapper.updatePasswordPromptState(false)
        LockSmithWrapper.lastActivityClass = ""
        try {
            if (resumeSkipped) {
                super.onPause()
            } else {
                onPauseInternal()
            }
        } finally {
            KeyManager.endKeyCheck()
        }
    }

    /**
     * Example: if lastActivityClass already equals this class's javaClass.toString(),
     * activityChanged stays false and onResume skips the keyboard check.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        if (!LockSmithWrapper.secureAppsValid) {
            super.onPostCreate(null)
            super.finish()
            return
        }
        if (createPending) {
            super.onPostCreate(savedInstanceState)
        } else {
            onPostCreateInternal(savedInstanceState)
        }
        val className = javaClass.toString()
        if (LockSmithWrapper.lastActivityClass.isEmpty() || LockSmithWrapper.lastActivityClass != className) {
            activityChanged = true
            LockSmithWrapper.lastActivityClass = className
        }
    }

    override fun onPostResume() {
        // Mirrors the path that onResume took.
        if (resumeSkipped) {
            super.onPostResume()
        } else {
            onPostResumeInternal()
        }
    }

    /**
     * Deferred creation is replayed here too. A deferred start is followed at once by an internal
     * stop, so it stays balanced before the framework's onStart that follows onRestart.
     */
    override fun onRestart() {
        if (LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this)) {
            LockSmithWrapper.invokeApplicationOnCreate()
            try {
                if (createPending) {
                    createPending = false
                    if (hasPersistentState) {
                        LockSmithWrapper.invokeActivityOnCreate(this, pendingSavedState, pendingPersistentState as PersistableBundle?)
                        LockSmithWrapper.invokeActivityOnPostCreate(this, pendingSavedState, pendingPersistentState as PersistableBundle?)
                    } else {
                        onCreateInternal(pendingSavedState)
                        onPostCreateInternal(pendingSavedState)
                    }
                }
                if (startPending) {
                    startPending = false
                    onStartInternal()
                    onStopInternal()
                }
                onRestartInternal()
            } finally {
                KeyManager.endKeyCheck()
            }
        } else {
            super.onRestart()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Always delivered internally, with no session check.
        onRestoreInstanceStateInternal(savedInstanceState)
    }

    override fun onResume() {
        if (!isFinishing) {
            LockSmithWrapper.updatePasswordPromptState(true)
        }
        // powerManager is used only to log when the skipped path runs with the screen off.
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // The passing path fetches app config, replays deferred create and start, delivers any
        // intent held by onNewIntent, clears resumeSkipped, and applies the secure window flag
        // before the internal resume.
        if (!isFinishing && LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this)) {
            LockSmithWrapper.invokeApplicationOnCreate()
            LockSmithWrapper.requestAppConfig(this)
            if (createPending) {
                createPending = false
                if (hasPersistentState) {
                    LockSmithWrapper.invokeActivityOnCreate(this, pendingSavedState, pendingPersistentState as PersistableBundle?)
                    LockSmithWrapper.invokeActivityOnPostCreate(this, pendingSavedState, pendingPersistentState as PersistableBundle?)
                } else {
                    onCreateInternal(pendingSavedState)
                    onPostCreateInternal(pendingSavedState)
                }
            }
            if (startPending) {
                startPending = false
                onStartInternal()
            }
            if (pendingNewIntent != null) {
                onNewIntentInternal(pendingNewIntent)
                pendingNewIntent = null
            }
            resumeSkipped = false
            LockSmithWrapper.applySecureWindowFlag(window)
            onResumeInternal()
        } else {
            if (!powerManager.isScreenOn) {
                Logger.d("LockSmithWrapper", "screen off .. skip on resume")
            }
            resumeSkipped = true
            super.onResume()
        }
        // Runs after either path, so an activity change with a disabled custom keyboard and an
        // untrusted input method shows the dialog and finishes even when resume was skipped.
        if (activityChanged && AppConfig.isCustomKeyboardDisabled() && LockSmithWrapper.hasUntrustedInputMethod(this)) {
            LockSmithWrapper.showKeyboardBlockedDialog(this)
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // State saved while resume was skipped is marked to be ignored by a later onCreate, and
        // the pending replay bundle is dropped.
        if (resumeSkipped) {
            discardSavedState = true
            pendingSavedState = null
            super.onSaveInstanceState(outState)
        } else {
            discardSavedState = false
            onSaveInstanceStateInternal(outState)
        }
    }

    override fun onStart() {
        // Uses the same checkKey(this, true) variant as onCreate. A failure marks the start as
        // pending so a later passing callback can run onStartInternal.
        if (LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this, true)) {
            try {
                startPending = false
                LockSmithWrapper.invokeApplicationOnCreate()
                if (createPending) {
                    createPending = false
                    if (hasPersistentState) {
                        LockSmithWrapper.invokeActivityOnCreate(this, pendingSavedState, pendingPersistentState as PersistableBundle?)
                        LockSmithWrapper.invokeActivityOnPostCreate(this, pendingSavedState, pendingPersistentState as PersistableBundle?)
                    } else {
                        onCreateInternal(pendingSavedState)
                        onPostCreateInternal(pendingSavedState)
                    }
                }
                onStartInternal()
            } finally {
                KeyManager.endKeyCheck()
            }
        } else {
            startPending = true
            super.onStart()
        }
    }

    override fun onStop() {
        LockSmithWrapper.updatePasswordPromptState(false)
        // Logs are flushed after the stop, whichever path ran.
        if (resumeSkipped) {
            super.onStop()
        } else {
            onStopInternal()
        }
        Logger.flushLogs()
    }

    override fun onTitleChanged(title: CharSequence?, color: Int) {
        if (!LockSmithWrapper.secureAppsValid) {
            super.onTitleChanged(title, color)
            super.finish()
            return
        }
        // The internal handler is bypassed until deferred creation has run.
        if (createPending) {
            super.onTitleChanged(title, color)
        } else {
            onTitleChangedInternal(title, color)
        }
    }

    override fun onUserInteraction() {
        // Every interaction is recorded with KeyManager before it is passed on, with no session
        // check.
        KeyManager.recordUserActivity()
        onUserInteractionInternal()
    }
}
