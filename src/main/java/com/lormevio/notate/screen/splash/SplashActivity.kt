/*
 * Shows a splash screen that waits on a view model's policy check, then opens a folder screen
 * chosen by device form factor, first showing a low free space dialog when the view model asks for
 * it. The onCreate work lives in createContent. It runs from onCreate, or later from a replay in
 * onStart, onRestart, onResume or onNewIntent, and only after LockSmithWrapper reports secure apps
 * valid and KeyManager.checkKey passes. When those checks fail, the overrides record what was
 * skipped in flags and saved values, and later callbacks replay it before calling the matching
 * direct helper. inBackground, set by onResume, decides whether pause, post-resume, stop and
 * save-state go to super or to the direct helpers.
 */
package com.lormevio.notate.screen.splash

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.valmelix.FPIntent
import com.valmelix.locksmith.ActivityTracker
import com.valmelix.locksmith.AppConfig
import com.valmelix.locksmith.key.KeyManager
import com.valmelix.locksmith.LockSmithWrapper
import com.valmelix.logger.Logger
import com.lormevio.notate.R
import com.lormevio.notate.activity.FoldersActivity
import com.lormevio.notate.activity.FoldersItemsActivity
import com.lormevio.notate.databinding.ActivitySplashBinding
import com.lormevio.notate.model.FormFactor
import com.lormevio.notate.repository.deviceconfiguration.IDeviceConfigurationRepository
import com.lormevio.notate.repository.mdm.IMdmLifecycleListener
import com.lormevio.notate.ui.core.Event
import com.lormevio.notate.ui.extension.observeEvent
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

class SplashActivity : AppCompatActivity(), KodeinAware {

  companion object {
    /**
     * When this extra is true, gotoNextScreenEvent opens no next screen.
     */
    const val EXTRA_FROM_NOTIFICATION = "extra_from_notification"
  }

  /**
   * The kodein() delegate finds the nearest Kodein container through the Android context, and each
   * instance() property is resolved from it on first access.
   */
  override val kodein by kodein()
  /**
   * Each listener gets onInitActivity from createContent, and the same set goes into the view
   * model factory.
   */
  private val mdmLifecycleListeners: Set<IMdmLifecycleListener> by instance()

  val deviceConfigurationRepository: IDeviceConfigurationRepository by instance()

  /**
   * Lazy, so the view model is built on its first use in createContent rather than during
   * construction.
   */
  val viewModel by lazy {
    ViewModelProviders.of(this, SplashViewModel.Factory(this, mdmLifecycleListeners))
      .get(SplashViewModel::class.java)
  }

  /**
   * Calls super.onCreate itself, so a deferred creation replayed from onStart, onRestart, onResume
   * or onNewIntent still runs the framework's onCreate at the moment the content is built.
   */
  private fun createContent(bundle: Bundle?) {
    super.onCreate(bundle)

    val binding = DataBindingUtil.setContentView<ActivitySplashBinding>(this@SplashActivity, R.layout.activity_splash)
    binding.lifecycleOwner = this
    binding.vm = viewModel

    mdmLifecycleListeners.forEach { it.onInitActivity(this) }

    observeEvent(viewModel.gotoNextScreenEvent, this) {
      if (!intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false)) {
        // The when covers both FormFactor values, for example Tablet opens FoldersItemsActivity.
        val nextActivityClass = when (deviceConfigurationRepository.formFactor) {
          FormFactor.Phone -> FoldersActivity::class.java
          FormFactor.Tablet -> FoldersItemsActivity::class.java
        }
        val intent = FPIntent(this@SplashActivity, nextActivityClass)
        LockSmithWrapper.startActivityHooked(this@SplashActivity, intent)
      }
    }

    observeEvent(viewModel.freeSpaceWarningEvent, this) {
      AlertDialog.Builder(this@SplashActivity)
        .setMessage(R.string.free_space_warning)
        .setPositiveButton(R.string.okay) { di, _ ->
          di.dismiss()
          // Navigation after the warning waits for the user to press OK, which re-posts the same
          // event the normal path observes.
          viewModel.gotoNextScreenEvent.postValue(Event(Unit))
        }
        .show()
    }

    // Called only after both observers above are registered.
    viewModel.waitForPolicies()
  }

  // LockSmith wrapping: lifecycle callbacks are deferred while the secure session is unavailable
  // and replayed once it becomes available.

  @Transient private var pendingIntent : android.content.Intent? = null
  /**
   * Set true by onResume when it only calls super.onResume, and cleared after a full resume.
   */
  @Transient private var inBackground = false
  /**
   * True while onCreate could not build content; any later callback that passes the key check then
   * runs createContent with savedState.
   */
  @Transient private var needsRecreate = false
  /**
   * Set when onStart skipped its work; a later onResume, onNewIntent or onRestart calls
   * directStart.
   */
  @Transient private var needsStart = false
  /**
   * When set, onCreate passes null instead of the given bundle to createContent.
   */
  @Transient private var stateSaved = false
  @Transient private var hasPersistableState = false
  @Transient private var savedState : android.os.Bundle? = null
  @Transient private var persistentState : Any? = null
  /**
   * Set by onPostCreate when this class differs from the last recorded one, and read by onResume.
   */
  @Transient private var pendingFinishCheck = false

  /**
   * The direct helpers let replay code reach the AppCompatActivity versions of the callbacks
   * without going back through these overrides.
   */
  private fun directAttachBaseContext(base: android.content.Context?) {
    super.attachBaseContext(base)
  }

  private fun directActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
  }

  private fun directDestroy() {
    super.onDestroy()
  }

  private fun directNewIntent(intent: android.content.Intent) {
    super.onNewIntent(intent)
  }

  private fun directPause() {
    super.onPause()
  }

  private fun directPostCreate(savedInstanceState: android.os.Bundle?) {
    super.onPostCreate(savedInstanceState)
  }

  private fun directPostResume() {
    super.onPostResume()
  }

  private fun directRestart() {
    super.onRestart()
  }

  private fun directRestoreInstanceState(savedInstanceState: android.os.Bundle) {
    super.onRestoreInstanceState(savedInstanceState)
  }

  private fun directResume() {
    super.onResume()
  }

  private fun directSaveInstanceState(outState: android.os.Bundle) {
    super.onSaveInstanceState(outState)
  }

  private fun directStart() {
    super.onStart()
  }

  private fun directStop() {
    super.onStop()
  }

  private fun directTitleChanged(title: CharSequence, color: Int) {
    super.onTitleChanged(title, color)
  }

  private fun directUserInteraction() {
    super.onUserInteraction()
  }

  override fun attachBaseContext(base: android.content.Context?) {
    if (LockSmithWrapper.appInitialized) {
      directAttachBaseContext(base)
    } else {
      super.attachBaseContext(base)
    }
  }


  override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
    if (!LockSmithWrapper.secureAppsValid) {
      return
    }
    LockSmithWrapper.updatePasswordPromptState(true)
    // For the password request, a result code of 1 finishes the activity. The three
    // LockSmithWrapper codes hand data's string to launchMdmClient and then finish, so data must
    // be non-null. Any other code does nothing further.
    if (requestCode == LockSmithWrapper.PASSWORD_REQUEST_CODE) {
      when (resultCode) {
        1 -> {
          super.finish()
        }
        LockSmithWrapper.RESULT_CODE_ALERT, LockSmithWrapper.RESULT_CODE_MARKET, LockSmithWrapper.RESULT_CODE_BROWSER -> {
          LockSmithWrapper.launchMdmClient(LockSmithWrapper.appContext, data!!.getDataString(), resultCode)
          super.finish()
        }
      }
    } else {
      // Results for other requests reach super only through this call.
      directActivityResult(requestCode, resultCode, data)
    }
  }


  override fun onCreate(savedInstanceState: android.os.Bundle?) {
    ActivityTracker.activityOnCreateStarted(this)
    try {
      pendingFinishCheck = false
      // Calls super.onCreate(null) before finishing because an Activity must reach super.onCreate
      // even when it finishes at once.
      if (!LockSmithWrapper.ensureSecureAppsAvailable(this)) {
        super.onCreate(null)
        super.finish()
        return
      }
      // Passes true as the second argument; the finally below ends the key check even if
      // createContent throws.
      if (KeyManager.checkKey(this, true)) {
        try {
          needsRecreate = false
          LockSmithWrapper.invokeApplicationOnCreate()
          // This is where the splash UI and observers are set up on the normal path.
          createContent(if (stateSaved) null else savedInstanceState)
          if (ActivityTracker.isOnCreateCallFromActivity(this)) {
            LockSmithWrapper.applySecureWindowFlag(getWindow())
          }
        } finally {
          KeyManager.endKeyCheck()
        }
      } else {
        // The flag and bundle are kept so that a later replay can rebuild the content.
        needsRecreate = true
        savedState = savedInstanceState
        Logger.w("LockSmithWrapper", "SAM is not logged - killing the current process. The new process will be recreated once SAM is logged in")
        // Ends the whole process, and the finally below still runs before the kill takes effect.
        android.os.Process.killProcess(android.os.Process.myPid())
      }
    } finally {
      ActivityTracker.activityOnCreateFinished(this)
    }
  }


  /**
   * Whether the content was never built or secure apps are invalid, the call goes straight to
   * super; otherwise it goes through directDestroy.
   */
  override fun onDestroy() {
    if (!LockSmithWrapper.secureAppsValid || needsRecreate) {
      super.onDestroy()
    } else {
      directDestroy()
    }
  }


  override fun onNewIntent(intent: android.content.Intent) {
    if (LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this)) {
      try {
        this.pendingIntent = null
        LockSmithWrapper.invokeApplicationOnCreate()
        if (needsRecreate) {
          needsRecreate = false
          if (hasPersistableState) {
            LockSmithWrapper.invokeActivityOnCreate(this, savedState, persistentState as android.os.PersistableBundle?)
            LockSmithWrapper.invokeActivityOnPostCreate(this, savedState, persistentState as android.os.PersistableBundle?)
          } else {
            createContent(savedState)
            directPostCreate(savedState)
          }
        }
        if (needsStart) {
          needsStart = false
          directStart()
        }
        directNewIntent(intent)
      } finally {
        KeyManager.endKeyCheck()
      }
    } else {
      // Kept for onResume, which delivers it through directNewIntent once the key check passes.
      this.pendingIntent = intent
      super.onNewIntent(intent)
    }
  }


  override fun onPause() {
    LockSmithWrapper.updatePasswordPromptState(false)
    // Clearing the name means the next onPostCreate always records its class and sets
    // pendingFinishCheck.
    LockSmithWrapper.lastActivityClass = ""
    try {
      if (inBackground) {
        super.onPause()
      } else {
        directPause()
      }
    } finally {
      // Ends the key check that onResume opened without a finally of its own.
      KeyManager.endKeyCheck()
    }
  }


  override fun onPostCreate(savedInstanceState: android.os.Bundle?) {
    // super.onPostCreate runs before finish, so the framework callback is still completed on this
    // path.
    if (!LockSmithWrapper.secureAppsValid) {
      super.onPostCreate(null)
      super.finish()
      return
    }
    if (needsRecreate) {
      super.onPostCreate(savedInstanceState)
    } else {
      directPostCreate(savedInstanceState)
    }
    val className = javaClass.toString()
    // A className of the form "class com.lormevio.notate.screen.splash.SplashActivity" is compared
    // by equals against the last recorded class name.
    if (LockSmithWrapper.lastActivityClass.isEmpty() || !LockSmithWrapper.lastActivityClass.equals(className)) {
      // Only the first post-create after a different class, or after a pause, arms the input
      // method check in onResume.
      pendingFinishCheck = true
      LockSmithWrapper.lastActivityClass = className
    }
  }


  override fun onPostResume() {
    if (inBackground) {
      super.onPostResume()
    } else {
      directPostResume()
    }
  }


  override fun onRestart() {
    if (LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this)) {
      LockSmithWrapper.invokeApplicationOnCreate()
      try {
        if (needsRecreate) {
          needsRecreate = false
          if (hasPersistableState) {
            LockSmithWrapper.invokeActivityOnCreate(this, savedState, persistentState as android.os.PersistableBundle?)
            LockSmithWrapper.invokeActivityOnPostCreate(this, savedState, persistentState as android.os.PersistableBundle?)
          } else {
            createContent(savedState)
            directPostCreate(savedState)
          }
        }
        // The framework calls onStart right after onRestart, so a deferred start is paired here
        // with a stop to keep starts and stops balanced.
        if (needsStart) {
          needsStart = false
          directStart()
          directStop()
        }
        directRestart()
      } finally {
        KeyManager.endKeyCheck()
      }
    } else {
      super.onRestart()
    }
  }


  override fun onRestoreInstanceState(savedInstanceState: android.os.Bundle) {
    directRestoreInstanceState(savedInstanceState)
  }


  override fun onResume() {
    if (!isFinishing()) {
      LockSmithWrapper.updatePasswordPromptState(true)
    }
    val pm = (getSystemService(android.content.Context.POWER_SERVICE) as android.os.PowerManager)
    // A finishing activity, invalid secure apps or a failed key check all take the path that calls
    // only super.onResume.
    if (isFinishing() || !LockSmithWrapper.secureAppsValid || !KeyManager.checkKey(this)) {
      if (!pm.isScreenOn()) {
        Logger.d("LockSmithWrapper", "screen off .. skip on resume")
      }
      inBackground = true
      super.onResume()
    } else {
      // Replays pending creation, start and intent in lifecycle order before the resume itself is
      // delivered.
      LockSmithWrapper.invokeApplicationOnCreate()
      LockSmithWrapper.requestAppConfig(this)
      if (needsRecreate) {
        needsRecreate = false
        if (hasPersistableState) {
          LockSmithWrapper.invokeActivityOnCreate(this, savedState, persistentState as android.os.PersistableBundle?)
          LockSmithWrapper.invokeActivityOnPostCreate(this, savedState, persistentState as android.os.PersistableBundle?)
        } else {
          createContent(savedState)
          directPostCreate(savedState)
        }
      }
      if (needsStart) {
        needsStart = false
        directStart()
      }
      if (pendingIntent != null) {
        directNewIntent(pendingIntent!!)
        pendingIntent = null
      }
      inBackground = false
      LockSmithWrapper.applySecureWindowFlag(getWindow())
      directResume()
    }
    // Runs on both branches; with custom keyboards disabled and LockSmithWrapper reporting an
    // untrusted input method, the activity registers receivers and finishes.
    if (pendingFinishCheck && AppConfig.isCustomKeyboardDisabled() && LockSmithWrapper.hasUntrustedInputMethod(this))  {
      LockSmithWrapper.registerReceivers(this)
      finish()
    }
  }


  /**
   * A save made while in background leaves stateSaved set and clears savedState, so no stale
   * bundle is replayed.
   */
  override fun onSaveInstanceState(outState: android.os.Bundle) {
    if (inBackground) {
      stateSaved = true
      savedState = null
      super.onSaveInstanceState(outState)
    } else {
      stateSaved = false
      directSaveInstanceState(outState)
    }
  }


  override fun onStart() {
    if (LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this, true)) {
      try {
        needsStart = false
        LockSmithWrapper.invokeApplicationOnCreate()
        if (needsRecreate) {
          needsRecreate = false
          if (hasPersistableState) {
            LockSmithWrapper.invokeActivityOnCreate(this, savedState, persistentState as android.os.PersistableBundle?)
            LockSmithWrapper.invokeActivityOnPostCreate(this, savedState, persistentState as android.os.PersistableBundle?)
          } else {
            createContent(savedState)
            directPostCreate(savedState)
          }
        }
        directStart()
      } finally {
        KeyManager.endKeyCheck()
      }
    } else {
      // The deferred start is replayed later by onResume, onNewIntent or onRestart.
      needsStart = true
      super.onStart()
    }
  }


  override fun onStop() {
    LockSmithWrapper.updatePasswordPromptState(false)
    if (inBackground) {
      super.onStop()
    } else {
      directStop()
    }
    // Logs are flushed after every stop, on either branch.
    Logger.flushLogs()
  }


  override fun onTitleChanged(title: CharSequence, color: Int) {
    if (!LockSmithWrapper.secureAppsValid) {
      super.onTitleChanged(title, color)
      super.finish()
      return
    }
    // Before the content is built the title change goes to super rather than to
    // directTitleChanged.
    if (needsRecreate) {
      super.onTitleChanged(title, color)
    } else {
      directTitleChanged(title, color)
    }
  }


  override fun onUserInteraction() {
    // Every touch or key interaction is recorded with KeyManager before the framework callback
    // runs.
    KeyManager.recordUserActivity()
    directUserInteraction()
  }
}
