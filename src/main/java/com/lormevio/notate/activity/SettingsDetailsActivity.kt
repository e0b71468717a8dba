/*
 * Hosts one settings page at a time in the setting_details container. The first fragment is chosen
 * from the launch intent's position extra, and the business-card scanner, scanned-details and
 * edit-fields fragments are swapped in when those fragments call the ISettingDetailsView methods.
 * Back presses and toolbar home both go through backPressed, which steps back through those
 * screens before finishing. Most lifecycle callbacks are gated on LockSmithWrapper.secureAppsValid
 * and KeyManager.checkKey: when a check fails, only the plain superclass callback runs and the
 * skipped work is recorded in flags. A later callback whose checks pass then replays the deferred
 * create, start and new-intent steps in that order.
 */
package com.lormevio.notate.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.PersistableBundle
import android.os.PowerManager
import android.os.Process
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.valmelix.FPIntent
import com.valmelix.locksmith.ActivityTracker
import com.valmelix.locksmith.AppConfig
import com.valmelix.locksmith.LockSmithWrapper
import com.valmelix.locksmith.key.KeyManager
import com.valmelix.logger.Logger
import com.lormevio.notate.R
import com.lormevio.notate.activity.template.BaseActivity
import com.lormevio.notate.app.dialog.TwoBtnDialogListener
import com.lormevio.notate.business_card_scanner.scanned_details.ISettingsDetailsListener
import com.lormevio.notate.business_card_scanner.scanned_details.ScannedDetailsFragment
import com.lormevio.notate.business_card_scanner.scanned_details_edit_field.ScannedDetailsEditFieldsFragment
import com.lormevio.notate.business_card_scanner.settings_scanner.SettingsScannerFragment
import com.lormevio.notate.contact_settings.SettingsContactsFragment
import com.lormevio.notate.fragment.EwsFragment
import com.lormevio.notate.fragment.OtherFragment
import com.lormevio.notate.model.business_cards.DataBusinessCardItem
import java.util.ArrayList

class SettingsDetailsActivity : BaseActivity(), ISettingDetailsView, EwsFragment.SetupListener,
    TwoBtnDialogListener {
    companion object {
        @JvmField
        val POSITION: String = "position"
    }

    /**
     * Set in onPostCreate when this class differs from LockSmithWrapper.lastActivityClass and
     * reset at the start of onCreate; onResume reads it to decide whether to run the input-method
     * check.
     */
    private var classChanged: Boolean = false
    /**
     * Selects invokeActivityOnCreate/invokeActivityOnPostCreate with persistableState over
     * baseOnCreate/baseOnPostCreate when a deferred create is replayed.
     */
    private var hasPersistableState: Boolean = false
    /**
     * True while the real create has not run because the key check in onCreate failed; the first
     * of onStart, onRestart, onNewIntent or onResume whose checks pass clears it and runs the
     * create with savedState.
     */
    private var needsRecreate: Boolean = false
    private var persistableState: Any? = null
    /**
     * Intent received while the checks failed; onResume delivers it through baseOnNewIntent once
     * they pass and then clears it.
     */
    private var pendingIntent: Intent? = null
    /**
     * True when onResume ran only the superclass path, so onPostResume, onPause, onStop and
     * onSaveInstanceState also take their superclass-only branch.
     */
    private var resumeSkipped: Boolean = false
    private var savedState: Bundle? = null
    /**
     * Set when state was saved while resume was skipped; the next onCreate then passes null to
     * baseOnCreate instead of that bundle.
     */
    private var saveSkipped: Boolean = false
    /**
     * Set when onStart ran only the superclass path, so a later passing callback must run
     * baseOnStart itself.
     */
    private var startDeferred: Boolean = false
    /**
     * The page currently shown in setting_details; it is replaced on each screen switch but stays
     * the same while the edit-fields fragment is layered on top.
     */
    private var mFragment: Fragment? = null
    /**
     * Non-null only while the edit-fields fragment is shown, so that backPressed dismisses it
     * first.
     */
    private var mScannedEditDialogFragment: ScannedDetailsEditFieldsFragment? = null

    /**
     * Performs the real creation: toolbar and action bar setup, then the first fragment. It
     * requires intent extras, because bundle!! throws without them. A missing position key reads
     * as 0L and yields OtherFragment; a value outside 0..3 leaves mFragment null, and nothing is
     * added. Example: position 2 adds SettingsContactsFragment and hides the action bar.
     */
    private fun baseOnCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_details)
        this.toolbar = findViewById<Toolbar>(R.id.toolbar)
        this.toolbar!!.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        setSupportActionBar(toolbar)
        // Skips choosing a new fragment when one is already held, so a replayed create adds the
        // existing fragment instead of building a new one.
        if (mFragment == null) {
            val bundle: Bundle? = intent.extras
            val position: Long = bundle!!.getLong(POSITION)
            if (position == 0L) {
                mFragment = OtherFragment()
            } else if (position == 1L) {
                mFragment = EwsFragment()
            } else if (position == 2L) {
                mFragment = SettingsContactsFragment()
                if (supportActionBar != null) {
                    supportActionBar!!.hide()
                }
            } else if (position == 3L) {
                mFragment = SettingsScannerFragment.getFragment(false)
                if (supportActionBar != null) {
                    supportActionBar!!.show()
                }
            }
        }
        if (mFragment != null) {
            supportFragmentManager.transaction({ transaction: FragmentTransaction
                ->
                transaction.add(
                    R.id.setting_details,
                    mFragment as Fragment
                )
            })
        }
    }


    /**
     * Commits in finally, so the transaction is committed even when body throws partway through.
     */
    inline fun FragmentManager.transaction(body: (FragmentTransaction) -> Unit) {
        val transaction = beginTransaction()
        try {
            body(transaction)
        } finally {
            transaction.commit()
        }
    }



    override fun onBackPressed() {
        backPressed()
    }

    /**
     * The checks run in a fixed order. A ready EwsFragment leaves for FoldersActivity; otherwise
     * an open edit-fields fragment is dismissed; otherwise the details page goes back to the
     * scanner with the camera requested; only after all three does the activity finish.
     */
    private fun backPressed() {
        hideKeyboard()
        if (mFragment is EwsFragment) {
            if ((mFragment as EwsFragment).isEwsReady()) {
                finish()
                LockSmithWrapper.startActivityHooked(
                    this,
                    FPIntent(this@SettingsDetailsActivity, FoldersActivity::class.java)
                )
                return
            }
        }
        if (mScannedEditDialogFragment != null) {
            mScannedEditDialogFragment!!.dismiss()
            mScannedEditDialogFragment = null
            return
        } else if (mFragment is ScannedDetailsFragment) {
            openBusinessCardCaptureFragment(true)
            return
        }
        finish()
    }

    /**
     * Both the app's R.id.home and the platform's android.R.id.home go to backPressed and return
     * true; any other item is left to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.home -> backPressed()
            android.R.id.home -> backPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Dialog button clicks are forwarded to the current page only when that page itself implements
     * TwoBtnDialogListener; otherwise they are ignored.
     */
    override fun onNegativeClick() {
        if (mFragment is TwoBtnDialogListener) {
            (mFragment as TwoBtnDialogListener).onNegativeClick()
        }
    }

    override fun onPositiveClick() {
        if (mFragment is TwoBtnDialogListener) {
            (mFragment as TwoBtnDialogListener).onPositiveClick()
        }
    }

    /**
     * Sets RESULT_OK before backPressed so that the result is already in place if backPressed
     * finishes the activity.
     */
    override fun onSetupCompleted() {
        FPIntent.setResult(this, RESULT_OK, FPIntent())
        backPressed()
    }

    /**
     * Replaces the current page with a scanner fragment; the argument is passed through to
     * SettingsScannerFragment.getFragment.
     */
    override fun openBusinessCardCaptureFragment(shouldOpenCamera: Boolean) {
        mFragment = SettingsScannerFragment.getFragment(shouldOpenCamera)
        supportFragmentManager.transaction({ transaction: FragmentTransaction
            ->
            transaction.replace(
                R.id.setting_details,
                mFragment as Fragment
            )
        })
        // Show the action bar on the next message loop pass
        Handler().post {
            if (supportActionBar != null) {
                supportActionBar!!.show()
            }
        }
    }

    override fun openBusinessCardDetailsFragment(
        recognizedImagePath: String?,
        dataList: ArrayList<DataBusinessCardItem>?
    ) {
        // Handler() binds to the calling thread's looper, so the hide runs after this method,
        // including the replace below, has returned.
        Handler().post {
            if (supportActionBar != null) {
                supportActionBar!!.hide()
            }
        }

        mFragment = ScannedDetailsFragment.getFragment(recognizedImagePath, dataList)
        supportFragmentManager.transaction({ transaction: FragmentTransaction
            ->
            transaction.replace(
                R.id.setting_details,
                mFragment as Fragment
            )
        })
    }

    override fun openBusinessCardEditFieldsFragment(
        listener: ISettingsDetailsListener,
        dataList: ArrayList<DataBusinessCardItem>?
    ) {
        Handler().post {
            if (supportActionBar != null) {
                supportActionBar!!.hide()
            }
        }
        // The listener is attached before the fragment is added, so it is set before the fragment
        // is committed.
        val editFragment: ScannedDetailsEditFieldsFragment =
            ScannedDetailsEditFieldsFragment.getFragment(dataList)
        editFragment.setSettingsDetailsChangeListener(listener)

        // Added once, over the details in their container (show would add it a second time). The
        // fragment is stored so the next back press dismisses it instead of leaving the screen.
        supportFragmentManager.beginTransaction()
            .add(R.id.setting_details, editFragment, "tag_fr_scan_business_card_details_edit_items").commit()
        mScannedEditDialogFragment = editFragment
    }

    /**
     * The base* helpers below call the superclass version of each lifecycle method, letting the
     * gated overrides choose between the full path and the superclass-only path.
     */
    private fun baseAttachBaseContext(base: Context?) {
        super.attachBaseContext(base)
    }

    private fun baseOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun baseOnDestroy() {
        super.onDestroy()
    }

    private fun baseOnNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    private fun baseOnPause() {
        super.onPause()
    }

    private fun baseOnPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    private fun baseOnPostResume() {
        super.onPostResume()
    }

    private fun baseOnRestart() {
        super.onRestart()
    }

    private fun baseOnRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    private fun baseOnResume() {
        super.onResume()
    }

    private fun baseOnSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    private fun baseOnStart() {
        super.onStart()
    }

    private fun baseOnStop() {
        super.onStop()
    }

    private fun baseOnTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
    }

    private fun baseOnUserInteraction() {
        super.onUserInteraction()
    }

    override fun attachBaseContext(base: Context?) {
        if (LockSmithWrapper.appInitialized) {
            baseAttachBaseContext(base as Context?)
        } else {
            super.attachBaseContext(base)
        }
    }


    /**
     * When secureAppsValid is false the result is dropped without calling the superclass. Password
     * results are handled here and never forwarded: result code 1 finishes; the alert, market and
     * browser codes pass data.dataString to launchMdmClient and then finish, which requires a
     * non-null data intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!LockSmithWrapper.secureAppsValid) {
            return
        }
        LockSmithWrapper.updatePasswordPromptState(true)
        if (requestCode == LockSmithWrapper.PASSWORD_REQUEST_CODE) {
            if (resultCode == 1) {
                super.finish()
            } else if (resultCode == LockSmithWrapper.RESULT_CODE_ALERT ||
                resultCode == LockSmithWrapper.RESULT_CODE_MARKET ||
                resultCode == LockSmithWrapper.RESULT_CODE_BROWSER
            ) {
                LockSmithWrapper.launchMdmClient(LockSmithWrapper.appContext, data!!.dataString, resultCode)
                super.finish()
            }
            return
        }
        baseOnActivityResult(requestCode, resultCode, data)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Paired with activityOnCreateFinished in the outer finally, so the tracker sees the end
        // of onCreate even on early return or exception.
        ActivityTracker.activityOnCreateStarted(this)
        try {
            classChanged = false

            if (!LockSmithWrapper.ensureSecureAppsAvailable(this))
            {
                // The superclass onCreate must still run before finish; null discards any saved
                // state.
                super.onCreate(null)
                super.finish()
                return
            }
            if (KeyManager.checkKey(this, true)) {
                try {
                    needsRecreate = false
                    LockSmithWrapper.invokeApplicationOnCreate()
                    // A bundle saved while resume was skipped came from the superclass-only path,
                    // so it is not passed into baseOnCreate.
                    this.baseOnCreate(if (this.saveSkipped) null else savedInstanceState)
                    if (ActivityTracker.isOnCreateCallFromActivity(this)) {
                        LockSmithWrapper.applySecureWindowFlag(this.window)
                    }
                } finally {
                    KeyManager.endKeyCheck()
                }
            } else {
                // Keeps savedInstanceState so a later replay of baseOnCreate can use it.
                needsRecreate = true
                this.savedState = savedInstanceState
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

    override fun onDestroy() {
        if (!LockSmithWrapper.secureAppsValid || this.needsRecreate) {
            super.onDestroy()
        } else {
            this.baseOnDestroy()
        }
    }


    override fun onNewIntent(intent: Intent?) {
        if (!LockSmithWrapper.secureAppsValid || !KeyManager.checkKey(this)) {
            // Kept for onResume to deliver once the checks pass.
            pendingIntent = intent;
            super.onNewIntent(intent)
        } else {
            try {
                this.pendingIntent = null
                LockSmithWrapper.invokeApplicationOnCreate()
                if (this.needsRecreate) {
                    this.needsRecreate = false
                    if (this.hasPersistableState) {
                        LockSmithWrapper.invokeActivityOnCreate(
                            this,
                            this.savedState,
                            persistableState as PersistableBundle?
                        )
                        LockSmithWrapper.invokeActivityOnPostCreate(
                            this, this.savedState,
                            persistableState as PersistableBundle?
                        )
                    } else {
                        this.baseOnCreate(this.savedState)
                        this.baseOnPostCreate(this.savedState)
                    }
                }
                // A deferred start is run before the intent is delivered, keeping the create,
                // start, new-intent order.
                if (this.startDeferred) {
                    this.startDeferred = false
                    this.baseOnStart()
                }
                this.baseOnNewIntent(intent)
            } finally {
                KeyManager.endKeyCheck()
            }
        }
    }

    override fun onPause() {
        // Clearing lastActivityClass makes the next onPostCreate see an empty value and set
        // classChanged, even when the same class is created again.
        LockSmithWrapper.updatePasswordPromptState(false)
        LockSmithWrapper.lastActivityClass = ""
        try {
            if (this.resumeSkipped) {
                super.onPause()
            } else {
                this.baseOnPause()
            }
        } finally {
            KeyManager.endKeyCheck()
        }
    }

    /**
     * When the checks fail, the superclass runs with null and the activity finishes, so
     * classChanged is not updated on that path.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        if (!LockSmithWrapper.secureAppsValid) {
            super.onPostCreate(null)
            super.finish()
            return
        } else if (this.needsRecreate) {
            super.onPostCreate(savedInstanceState)
        } else {
            this.baseOnPostCreate(savedInstanceState)
        }
        val curActivity: String = javaClass.toString()
        // Example: after onPause has cleared it, lastActivityClass is "", so this activity's class
        // string is stored and classChanged becomes true.
        if (LockSmithWrapper.lastActivityClass.isEmpty() || LockSmithWrapper.lastActivityClass != curActivity) {
            classChanged = true
            LockSmithWrapper.lastActivityClass = curActivity
        }

    }

    override fun onPostResume() {
        if (this.resumeSkipped) {
            super.onPostResume()
        } else {
            this.baseOnPostResume()
        }
    }


    override fun onRestart() {
        if (!LockSmithWrapper.secureAppsValid || !KeyManager.checkKey(this)) {
            super.onRestart()
        } else {
            LockSmithWrapper.invokeApplicationOnCreate()
            try {
                if (this.needsRecreate) {
                    this.needsRecreate = false
                    if (this.hasPersistableState) {
                        LockSmithWrapper.invokeActivityOnCreate(
                            this,
                            this.savedState,
                            persistableState as PersistableBundle?
                        )
                        LockSmithWrapper.invokeActivityOnPostCreate(
                            this,
                            this.savedState,
                            persistableState as PersistableBundle?
                        )
                    } else {
                        this.baseOnCreate(this.savedState)
                        this.baseOnPostCreate(this.savedState)
                    }
                }
                // A restart follows a stop, so a start that was skipped is run and then stopped
                // again before baseOnRestart.
                if (this.startDeferred) {
                    this.startDeferred = false
                    this.baseOnStart()
                    this.baseOnStop()
                }
                this.baseOnRestart()
            } finally {
                KeyManager.endKeyCheck()
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        this.baseOnRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        if (!this.isFinishing) {
            LockSmithWrapper.updatePasswordPromptState(true)
        }
        // The PowerManager is used only to log whether the screen is off when resume is skipped.
        val pm: PowerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // On the passing path the deferred steps run in lifecycle order: create and post-create,
        // start, pending intent, then resume. resumeSkipped is cleared only here.
        if (!this.isFinishing && LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this)) {
            LockSmithWrapper.invokeApplicationOnCreate()
            LockSmithWrapper.requestAppConfig(this)
            if (this.needsRecreate) {
                this.needsRecreate = false
                if (this.hasPersistableState) {
                    LockSmithWrapper.invokeActivityOnCreate(
                        this,
                        this.savedState,
                        persistableState as PersistableBundle?
                    )
                    LockSmithWrapper.invokeActivityOnPostCreate(
                        this,
                        this.savedState,
                        persistableState as PersistableBundle?
                    )
                } else {
                    this.baseOnCreate(this.savedState)
                    this.baseOnPostCreate(this.savedState)
                }
            }
            if (this.startDeferred) {
                this.startDeferred = false
                this.baseOnStart()
            }
            if (this.pendingIntent != null) {
                this.baseOnNewIntent(this.pendingIntent)
                this.pendingIntent = null
            }
            this.resumeSkipped = false
            LockSmithWrapper.applySecureWindowFlag(this.window)
            this.baseOnResume()
        } else {
            if (!pm.isScreenOn()) {
                Logger.d("LockSmithWrapper", "screen off .. skip on resume")
            }
            this.resumeSkipped = true
            super.onResume()
        }
        // Runs whichever branch was taken above, so it can finish the activity even after a
        // skipped resume.
        if (classChanged && AppConfig.isCustomKeyboardDisabled() && LockSmithWrapper.hasUntrustedInputMethod(
                this
            )
        ) {
            LockSmithWrapper.registerReceivers(this)
            finish()
        }

    }

    /**
     * Clearing savedState while resume was skipped stops a later replay from reusing the older
     * bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (this.resumeSkipped) {
            this.saveSkipped = true
            this.savedState = null
            super.onSaveInstanceState(outState)
        } else {
            this.saveSkipped = false
            this.baseOnSaveInstanceState(outState)
        }
    }

    override fun onStart() {
        // On failure the superclass start still runs, and startDeferred tells onRestart,
        // onNewIntent or onResume to run baseOnStart later.
        if (!LockSmithWrapper.secureAppsValid || !KeyManager.checkKey(this, true)) {
            this.startDeferred = true
            super.onStart()
        } else {
            try {
                this.startDeferred = false
                LockSmithWrapper.invokeApplicationOnCreate()
                if (this.needsRecreate) {
                    this.needsRecreate = false
                    if (this.hasPersistableState) {
                        LockSmithWrapper.invokeActivityOnCreate(
                            this,
                            this.savedState,
                            persistableState as PersistableBundle?
                        )
                        LockSmithWrapper.invokeActivityOnPostCreate(
                            this,
                            this.savedState,
                            persistableState as PersistableBundle?
                        )
                    } else {
                        this.baseOnCreate(this.savedState)
                        this.baseOnPostCreate(this.savedState)
                    }
                }
                this.baseOnStart()
            } finally {
                KeyManager.endKeyCheck()
            }
        }
    }

    override fun onStop() {
        LockSmithWrapper.updatePasswordPromptState(false)
        if (this.resumeSkipped) {
            super.onStop()
        } else {
            this.baseOnStop()
        }
        // Logs are flushed after the stop path, whichever branch ran.
        Logger.flushLogs()
    }

    override fun onTitleChanged(title: CharSequence?, color: Int) {
        if (!LockSmithWrapper.secureAppsValid) {
            super.onTitleChanged(title, color)
            super.finish()
            return
        } else if (this.needsRecreate) {
            super.onTitleChanged(title, color)
        } else {
            this.baseOnTitleChanged(title, color)
        }
    }

    override fun onUserInteraction() {
        // Records the activity before the superclass handles the interaction.
        KeyManager.recordUserActivity()
        this.baseOnUserInteraction()
    }
}
