/*
 * Displays a bundled acknowledgements HTML page in a WebView, with a back arrow that closes the
 * screen. Most lifecycle callbacks are gated on LockSmithWrapper.secureAppsValid and
 * KeyManager.checkKey. When the key check in onCreate fails, the activity keeps the saved state,
 * sets needsRecreate and kills its own process. A later onStart, onRestart, onResume or
 * onNewIntent whose own check passes then builds the content, runs a deferred onStart and, in
 * onResume, replays a held intent. The private superX helpers call the base implementations, and
 * each passing checkKey in onCreate, onStart, onRestart and onNewIntent is paired with
 * KeyManager.endKeyCheck in a finally block.
 */
package com.lormevio.notate.activity

import android.app.ActionBar
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.os.PowerManager
import android.os.Process
import android.view.MenuItem
import android.webkit.WebView
import com.valmelix.locksmith.ActivityTracker
import com.valmelix.locksmith.AppConfig
import com.valmelix.locksmith.LockSmithWrapper
import com.valmelix.locksmith.key.KeyManager
import com.valmelix.logger.Logger
import com.valmelix.transformer.wrapper.WebViewWrappers
import com.lormevio.notate.R
import com.lormevio.notate.activity.template.BaseActivity
import com.lormevio.notate.repository.mdm.IMdmLifecycleListener

/**
 * Shows the acknowledgements page; its lifecycle callbacks are wrapped
 * with the LockSmith MDM SDK logic.
 */
class SourceWebViewActivity : BaseActivity() {
    /**
     * Intent that arrived in onNewIntent while the gate failed; onResume delivers it through
     * superOnNewIntent once its check passes and then clears it, and a passing onNewIntent clears
     * it directly.
     */
    private var pendingIntent: Intent? = null
    /**
     * Set to true when onResume takes its failing branch and to false when it passes. onPause,
     * onPostResume, onStop and onSaveInstanceState choose their base-call route by it.
     */
    private var superCallsEnabled = false
    /**
     * Set when the key check in onCreate fails, meaning createContent has not run yet. The first
     * of onStart, onRestart, onResume or onNewIntent to pass its check clears it and builds the
     * content. onDestroy, onPostCreate and onTitleChanged also branch on it.
     */
    private var needsRecreate = false
    /**
     * Set when onStart runs with the gate failing, so the base onStart still owes a gated call;
     * onResume and onNewIntent make it with superOnStart, and onRestart runs superOnStart followed
     * by superOnStop.
     */
    private var needsStart = false
    /**
     * True when state was saved after a failing onResume; onCreate then passes null instead of the
     * restored bundle to createContent.
     */
    private var savedStateIgnored = false
    /**
     * Chooses the deferred-creation route: when true, LockSmithWrapper.invokeActivityOnCreate and
     * invokeActivityOnPostCreate are used instead of createContent plus superOnPostCreate.
     */
    private var needsRestore = false
    /**
     * Bundle captured by onCreate when creation is deferred and later handed to the deferred
     * creation step; onSaveInstanceState nulls it when superCallsEnabled is true.
     */
    private var savedState: Bundle? = null
    /**
     * Passed, cast to PersistableBundle, to the invokeActivity calls on the needsRestore route.
     */
    private var savedPersistentState: Any? = null
    /**
     * Cleared at the start of onCreate and set in onPostCreate when this class differs from
     * LockSmithWrapper.lastActivityClass; onResume runs its input-method check only while it is
     * true.
     */
    private var classSwitched = false

    /**
     * Calls the base onCreate itself, so it must run once per activity instance: either directly
     * from onCreate or from one deferred-creation branch, each of which clears needsRecreate
     * first.
     */
    private fun createContent(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_used_source)

        // Notify MDM listeners
        for (listener in mdmLifecycleListeners) {
            listener.onInitActivity(this@SourceWebViewActivity)
        }

        val wv = findViewById<WebView>(R.id.wv_source)

        // Load acknowledgements page
        WebViewWrappers.loadUrlCompat(wv, "file:///android_asset/acknowledgements.html")

        // Enable action bar back arrow
        val actionBar: ActionBar? = actionBar
        // Shows the home arrow, which onOptionsItemSelected turns into finish().
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Both the platform home id and the app's own home id close the screen and report the
            // item as handled; any other item goes to the base class.
            android.R.id.home, R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun superAttachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
    }

    /**
     * Wraps Activity.attachBaseContext with LockSmith attachBaseContext.
     */
    override fun attachBaseContext(newBase: Context?) {
        // Both branches end in the base attachBaseContext; the flag only picks whether it goes
        // through the private helper.
        if (LockSmithWrapper.appInitialized) {
            superAttachBaseContext(newBase)
        } else {
            super.attachBaseContext(newBase)
        }
    }

    private fun superOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Wraps Activity.onActivityResult with LockSmith onActivityResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // With the gate invalid, the result is dropped without reaching the base class.
        if (!LockSmithWrapper.secureAppsValid) {
            return
        }
        LockSmithWrapper.updatePasswordPromptState(true)
        // Results for the password request are consumed here and never forwarded. Code 1 finishes
        // the activity; the alert, market and browser codes launch the MDM client with the
        // returned data string, which must be non-null, and then finish. Any other code for this
        // request is ignored.
        if (requestCode == LockSmithWrapper.PASSWORD_REQUEST_CODE) {
            when (resultCode) {
                1 -> super.finish()
                LockSmithWrapper.RESULT_CODE_ALERT, LockSmithWrapper.RESULT_CODE_MARKET, LockSmithWrapper.RESULT_CODE_BROWSER -> {
                    LockSmithWrapper.launchMdmClient(
                        LockSmithWrapper.appContext,
                        data!!.dataString,
                        resultCode
                    )
                    super.finish()
                }
            }
        } else {
            superOnActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Wraps Activity.onCreate with LockSmith onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The tracker is told about the start here and about the finish in the outer finally, so
        // it sees both even on the early-return and process-kill paths.
        ActivityTracker.activityOnCreateStarted(this)
        try {
            classSwitched = false
            // The base onCreate must still be called before finish, so it gets null state and the
            // activity closes at once.
            if (!LockSmithWrapper.ensureSecureAppsAvailable(this)) {
                super.onCreate(null)
                super.finish()
                return
            }
            if (KeyManager.checkKey(this, true)) {
                try {
                    needsRecreate = false
                    LockSmithWrapper.invokeApplicationOnCreate()
                    // A bundle saved after a failing onResume is not restored; see
                    // savedStateIgnored.
                    createContent(if (savedStateIgnored) null else savedInstanceState)
                    // The secure window flag is applied only when the tracker reports that this
                    // onCreate came from the activity itself.
                    if (ActivityTracker.isOnCreateCallFromActivity(this)) {
                        LockSmithWrapper.applySecureWindowFlag(this.window)
                    }
                } finally {
                    KeyManager.endKeyCheck()
                }
            } else {
                // Creation is deferred: the bundle is kept for a later deferred-creation step and
                // the process is terminated, so no code after this line in the callback matters.
                needsRecreate = true
                savedState = savedInstanceState
                Logger.w(
                    "LockSmithWrapper",
                    "SAM is not logged - killing the current process. The new process will be recreated once SAM is logged in"
                )
                Process.killProcess(Process.myPid())
            }
        } finally {
            ActivityTracker.activityOnCreateFinished(this)
        }
    }

    private fun superOnDestroy() {
        super.onDestroy()
    }

    /**
     * Wraps Activity.onDestroy with LockSmith onDestroy.
     */
    override fun onDestroy() {
        if (LockSmithWrapper.secureAppsValid && !needsRecreate) {
            superOnDestroy()
        } else {
            super.onDestroy()
        }
    }

    private fun superOnNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    /**
     * Wraps Activity.onNewIntent with LockSmith onNewIntent.
     */
    override fun onNewIntent(intent: Intent?) {
        // On success, deferred work runs in a fixed order: content creation, then the owed
        // onStart, then delivery of the new intent. On failure, the intent is held for onResume
        // while the base still receives it.
        if (LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this)) {
            try {
                pendingIntent = null
                LockSmithWrapper.invokeApplicationOnCreate()
                if (needsRecreate) {
                    needsRecreate = false
                    if (needsRestore) {
                        LockSmithWrapper.invokeActivityOnCreate(
                            this,
                            savedState,
                            savedPersistentState as PersistableBundle?
                        )
                        LockSmithWrapper.invokeActivityOnPostCreate(
                            this,
                            savedState,
                            savedPersistentState as PersistableBundle?
                        )
                    } else {
                        createContent(savedState)
                        superOnPostCreate(savedState)
                    }
                }
                if (needsStart) {
                    needsStart = false
                    superOnStart()
                }
                superOnNewIntent(intent)
            } finally {
                KeyManager.endKeyCheck()
            }
        } else {
            pendingIntent = intent
            super.onNewIntent(intent)
        }
    }

    private fun superOnPause() {
        super.onPause()
    }

    /**
     * Wraps Activity.onPause with LockSmith onPause.
     */
    override fun onPause() {
        // Clearing lastActivityClass makes the next onPostCreate see an empty value and set
        // classSwitched.
        LockSmithWrapper.updatePasswordPromptState(false)
        LockSmithWrapper.lastActivityClass = ""
        try {
            if (superCallsEnabled) {
                super.onPause()
            } else {
                superOnPause()
            }
        } finally {
            // Calls endKeyCheck even though onPause itself makes no checkKey call.
            KeyManager.endKeyCheck()
        }
    }

    private fun superOnPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    /**
     * Wraps Activity.onPostCreate with LockSmith onPostCreate.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        if (!LockSmithWrapper.secureAppsValid) {
            // As in onCreate, the base call is made with null state before finishing.
            super.onPostCreate(null)
            super.finish()
            return
        }
        if (needsRecreate) {
            super.onPostCreate(savedInstanceState)
        } else {
            superOnPostCreate(savedInstanceState)
        }
        val activityClass = javaClass.toString()
        // Example: after onPause, lastActivityClass is an empty string, so this activity's class
        // string is stored and classSwitched becomes true. A repeat of the same class string
        // leaves classSwitched unchanged.
        if (LockSmithWrapper.lastActivityClass.isEmpty() || LockSmithWrapper.lastActivityClass != activityClass) {
            classSwitched = true
            LockSmithWrapper.lastActivityClass = activityClass
        }
    }

    private fun superOnPostResume() {
        super.onPostResume()
    }

    /**
     * Wraps Activity.onPostResume with LockSmith onPostResume.
     */
    override fun onPostResume() {
        if (superCallsEnabled) {
            super.onPostResume()
        } else {
            superOnPostResume()
        }
    }

    private fun superOnRestart() {
        super.onRestart()
    }

    /**
     * Wraps Activity.onRestart with LockSmith onRestart.
     */
    override fun onRestart() {
        if (LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this)) {
            // Unlike onStart and onNewIntent, this call sits outside the try, so endKeyCheck still
            // runs only if it returns normally.
            LockSmithWrapper.invokeApplicationOnCreate()
            try {
                if (needsRecreate) {
                    needsRecreate = false
                    if (needsRestore) {
                        LockSmithWrapper.invokeActivityOnCreate(
                            this,
                            savedState,
                            savedPersistentState as PersistableBundle?
                        )
                        LockSmithWrapper.invokeActivityOnPostCreate(
                            this,
                            savedState,
                            savedPersistentState as PersistableBundle?
                        )
                    } else {
                        createContent(savedState)
                        superOnPostCreate(savedState)
                    }
                }
                if (needsStart) {
                    needsStart = false
                    superOnStart()
                    // An owed start is paired with an immediate stop, so the base class sees start
                    // then stop before superOnRestart.
                    superOnStop()
                }
                superOnRestart()
            } finally {
                KeyManager.endKeyCheck()
            }
        } else {
            super.onRestart()
        }
    }

    private fun superOnRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Wraps Activity.onRestoreInstanceState with LockSmith onRestoreInstanceState.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        superOnRestoreInstanceState(savedInstanceState)
    }

    private fun superOnResume() {
        super.onResume()
    }

    /**
     * Wraps Activity.onResume with LockSmith onResume.
     */
    override fun onResume() {
        if (!isFinishing) {
            LockSmithWrapper.updatePasswordPromptState(true)
        }
        // The power manager only feeds the screen-off log line below.
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        if (!isFinishing && LockSmithWrapper.secureAppsValid && KeyManager.checkKey(
                this
            )
        ) {
            LockSmithWrapper.invokeApplicationOnCreate()
            // Runs only on the passing branch, after invokeApplicationOnCreate and before any
            // deferred creation.
            LockSmithWrapper.requestAppConfig(this)
            if (needsRecreate) {
                needsRecreate = false
                if (needsRestore) {
                    LockSmithWrapper.invokeActivityOnCreate(
                        this,
                        savedState,
                        savedPersistentState as PersistableBundle?
                    )
                    LockSmithWrapper.invokeActivityOnPostCreate(
                        this,
                        savedState,
                        savedPersistentState as PersistableBundle?
                    )
                } else {
                    createContent(savedState)
                    superOnPostCreate(savedState)
                }
            }
            if (needsStart) {
                needsStart = false
                superOnStart()
            }
            // Replays an intent that onNewIntent had to hold while the gate failed, after content
            // and start are in place.
            if (pendingIntent != null) {
                superOnNewIntent(pendingIntent)
                pendingIntent = null
            }
            // Marks this resume as passing, so pause, post-resume, stop and state saving take
            // their helper routes.
            superCallsEnabled = false
            LockSmithWrapper.applySecureWindowFlag(this.window)
            superOnResume()
        } else {
            if (!powerManager.isScreenOn) {
                Logger.d("LockSmithWrapper", "screen off .. skip on resume")
            }
            // Records the failing resume, so a state save before the next passing resume flags the
            // bundle as ignored.
            superCallsEnabled = true
            super.onResume()
        }
        if (classSwitched) {
            // Only after a class switch, and only when custom keyboards are disabled by config, an
            // untrusted input method leads to receiver registration and closing this screen.
            if (AppConfig.isCustomKeyboardDisabled()) {
                val hasUntrustedKeyboard: Boolean = LockSmithWrapper.hasUntrustedInputMethod(this)
                if (hasUntrustedKeyboard) {
                    LockSmithWrapper.registerReceivers(this)
                    this.finish()
                }
            }
        }
    }

    private fun superOnSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Wraps Activity.onSaveInstanceState with LockSmith onSaveInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (superCallsEnabled) {
            // Example: resume fails and then the state is saved, so savedStateIgnored becomes
            // true; if the activity is recreated, onCreate passes null to createContent.
            savedStateIgnored = true
            savedState = null
            super.onSaveInstanceState(outState)
        } else {
            savedStateIgnored = false
            superOnSaveInstanceState(outState)
        }
    }

    private fun superOnStart() {
        super.onStart()
    }

    /**
     * Wraps Activity.onStart with LockSmith onStart.
     */
    override fun onStart() {
        // Uses the same two-argument checkKey form as onCreate, while onRestart, onResume and
        // onNewIntent call checkKey with the activity alone.
        if (LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this, true)) {
            try {
                needsStart = false
                LockSmithWrapper.invokeApplicationOnCreate()
                if (needsRecreate) {
                    needsRecreate = false
                    if (needsRestore) {
                        LockSmithWrapper.invokeActivityOnCreate(
                            this,
                            savedState,
                            savedPersistentState as PersistableBundle?
                        )
                        LockSmithWrapper.invokeActivityOnPostCreate(
                            this,
                            savedState,
                            savedPersistentState as PersistableBundle?
                        )
                    } else {
                        createContent(savedState)
                        superOnPostCreate(savedState)
                    }
                }
                superOnStart()
            } finally {
                KeyManager.endKeyCheck()
            }
        } else {
            // The base onStart still runs, but needsStart makes a later passing callback issue the
            // gated start.
            needsStart = true
            super.onStart()
        }
    }

    private fun superOnStop() {
        super.onStop()
    }

    /**
     * Wraps Activity.onStop with LockSmith onStop.
     */
    override fun onStop() {
        LockSmithWrapper.updatePasswordPromptState(false)
        // The log flush comes after the stop call on either route.
        if (superCallsEnabled) super.onStop() else superOnStop()
        Logger.flushLogs()
    }

    private fun superOnTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
    }

    /**
     * Wraps Activity.onTitleChanged with LockSmith onTitleChanged.
     */
    override fun onTitleChanged(title: CharSequence?, color: Int) {
        // Mirrors onPostCreate: with the gate invalid, the base call still happens and then the
        // activity finishes.
        if (!LockSmithWrapper.secureAppsValid) {
            super.onTitleChanged(title, color)
            super.finish()
            return
        }
        if (needsRecreate) {
            super.onTitleChanged(title, color)
        } else {
            superOnTitleChanged(title, color)
        }
    }

    private fun superOnUserInteraction() {
        super.onUserInteraction()
    }

    /**
     * Wraps Activity.onUserInteraction with LockSmith onUserInteraction.
     */
    override fun onUserInteraction() {
        // Every touch or key interaction is reported to KeyManager before the base handler runs.
        KeyManager.recordUserActivity()
        superOnUserInteraction()
    }
}
