/*
 * Shows the sharing screen for one folder and gates every activity lifecycle callback behind
 * LockSmithWrapper and KeyManager checks. The folder id comes from an intent extra and is bound
 * into the Kodein scope, and the view model's state picks an add or an edit fragment for the
 * container. Each lifecycle override either calls the base class directly while locked, recording
 * what it skipped in the transient flags, or runs the real step through a perform helper.
 * Whichever unlocked callback runs next (onStart, onRestart, onResume or onNewIntent) replays a
 * skipped create, then a pending start, before its own step. onPostCreate and onResume share
 * needsLockRecheck and LockSmithWrapper.lastActivityClass to decide when to check the input
 * method.
 */
package com.lormevio.notate.sharing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.os.PowerManager
import android.os.Process
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.valmelix.FPIntent
import com.valmelix.locksmith.ActivityTracker
import com.valmelix.locksmith.AppConfig
import com.valmelix.locksmith.LockSmithWrapper
import com.valmelix.locksmith.key.KeyManager
import com.valmelix.logger.Logger
import com.lormevio.notate.R
import com.lormevio.notate.activity.template.BaseActivity
import com.lormevio.notate.extension.exhaustive
import com.lormevio.notate.ui.extension.observeEvent

import org.kodein.di.Kodein
import org.kodein.di.LazyKodein
import org.kodein.di.direct
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

/**
 * The sharing UI itself lives in performCreate, so the overrides below can delay it until a key
 * check passes.
 */
class FolderSharingActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key for the folder id; folderId falls back to -1 when the extra is absent.
         */
        private const val FOLDER_ID = "ExtFolderId"

        @JvmStatic
        fun start(context: Context, folderId: Long) {
            val intent = FPIntent(context, FolderSharingActivity::class.java)
            intent.putExtra(FOLDER_ID, folderId)
            // Launch goes through LockSmithWrapper.startActivityHooked instead of
            // context.startActivity, so the wrapper sees every start of this screen.
            LockSmithWrapper.startActivityHooked(context, intent)
        }
    }

    /**
     * Built lazily, so the intent is only read when a binding is first resolved; the child scope
     * keeps every parent binding and adds the folder id as a Long.
     */
    override val kodein: LazyKodein = Kodein.lazy(false) {
        extend(super.kodein)
        // The singleton caches the first folderId read, so an intent later replaced by setIntent
        // does not change the bound value.
        bind<Long>() with singleton { folderId }
    }

    /**
     * Reads the extra on each access; a missing extra yields -1.
     */
    val folderId: Long get() = intent.getLongExtra(FOLDER_ID, -1)
    /**
     * Created on first use inside performCreate, with the factory taken from the Kodein scope
     * above, so the view model can receive the bound folder id.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this, direct.instance<ViewModelProvider.Factory>())
            .get(SharingViewModel::class.java)
    }

    /**
     * Holds the real creation work; onCreate calls it only after a passing key check, and the
     * replay paths call it later with the stashed savedState.
     */
    private fun performCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs here rather than in onCreate, so base creation is delayed along with
        // the UI setup.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_folder_sharing)

        // The lambda adapts this activity's lifecycle to LifecycleOwner, so the observer stops and
        // starts with the activity.
        viewModel.state.observe(LifecycleOwner { lifecycle }, Observer { state ->
            when (state) {
                // Loading leaves the container as it is; exhaustive makes the compiler reject a
                // new SharingState subtype that is not handled here.
                SharingState.Loading -> Unit
                is SharingState.Addition -> loadAddFragment()
                is SharingState.Editing -> loadEditFragment()
            }.exhaustive
        })

        // Each error is shown once as a short toast with the exception message.
        viewModel.onError.observeEvent(this) { exception ->
            Toast.makeText(this, exception.message, Toast.LENGTH_SHORT).show()
        }

        // The fragment container is hidden while loading and shown again when loading ends.
        viewModel.isLoading.observe(LifecycleOwner { lifecycle }, Observer { isLoading ->
            findViewById<FrameLayout>(R.id.container).visibility = if (isLoading) View.GONE else View.VISIBLE
        })
    }

    /**
     * replace removes any fragment already in the container, so switching between Addition and
     * Editing never stacks fragments.
     */
    private fun loadAddFragment() {
        supportFragmentManager.beginTransaction().replace(
            R.id.container,
            SharingAddFragment.newInstance()
        ).commit()
    }

    /**
     * Same replace pattern as loadAddFragment, for the edit screen.
     */
    private fun loadEditFragment() {
        supportFragmentManager.beginTransaction().replace(
            R.id.container,
            SharingEditFragment.newInstance()
        ).commit()
    }
        /**
         * Both branches reach the base attachBaseContext; the initialized check only chooses
         * whether it goes through the helper.
         */
        override fun attachBaseContext(newBase: Context?) {
              if (LockSmithWrapper.appInitialized) {
                  performAttachBaseContext(newBase);
              } else {
                  super.attachBaseContext(newBase);
              }
            }

            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
              // While secure apps are not valid, the result is dropped and the base class never
              // sees it.
              if (!LockSmithWrapper.secureAppsValid) {
                  return;
              }
              LockSmithWrapper.updatePasswordPromptState(true);

              // Results for the password request are consumed here and never forwarded; any other
              // result code for it is ignored.
              if (requestCode == LockSmithWrapper.PASSWORD_REQUEST_CODE) {
                  // A resultCode of 1 finishes this activity.
                  if (resultCode == 1) {
                      super.finish()
                  } else if (resultCode == LockSmithWrapper.RESULT_CODE_ALERT ||
                          resultCode == LockSmithWrapper.RESULT_CODE_MARKET ||
                          resultCode == LockSmithWrapper.RESULT_CODE_BROWSER) {
                      // data!! throws when one of these result codes arrives without an intent;
                      // the data string is passed on with the result code.
                      LockSmithWrapper.launchMdmClient(LockSmithWrapper.appContext, data!!.getDataString(), resultCode);
                      super.finish();
                  }

                  return;
              }

              // call onActivityResult to the original activity
              performActivityResult(requestCode, resultCode, data);
            }

            /**
             * ActivityTracker brackets the whole method, so it sees the finish even when the early
             * return or the process kill is taken.
             */
            override fun onCreate(savedInstanceState: Bundle?) {
              ActivityTracker.activityOnCreateStarted(this)
              try {
                  // Cleared on every create; onPostCreate sets it again when the activity class
                  // differs from the last one recorded.
                  needsLockRecheck = false

                  // The base onCreate still runs, with a null state, before finish, because an
                  // activity must call super.onCreate.
                  if (!LockSmithWrapper.ensureSecureAppsAvailable(this)) {
                      super.onCreate(null);
                      // finish only on this activity
                      super.finish()
                      return;
                  }

                  // The true argument differs from the one-argument checks in the other callbacks;
                  // each passing check here is closed by endKeyCheck in the finally block.
                  if (KeyManager.checkKey(this, true)) {
                    try {
                        // perform reset
                        needsReinit = false

                        LockSmithWrapper.invokeApplicationOnCreate();

                        // skip the saved state when it was not stored
                        performCreate(if (skipSavedState) null else savedInstanceState);

                        // The secure window flag is applied only when the tracker reports this
                        // create as coming from the activity.
                        if (ActivityTracker.isOnCreateCallFromActivity(this)) {
                            LockSmithWrapper.applySecureWindowFlag(getWindow());
                        }
                    } finally {
                        KeyManager.endKeyCheck()
                    }
                  } else {
                    // needsReinit and savedState let a later callback replay the skipped create.
                    needsReinit = true
                    // just save the saved instance
                    savedState = savedInstanceState

                    Logger.w("LockSmithWrapper", "SAM is not logged - killing the current process. The new process will be recreated once SAM is logged in");
                    // kill this process
                    Process.killProcess(Process.myPid());
                  }
              } finally {
                  ActivityTracker.activityOnCreateFinished(this)
              }
            }

            /**
             * Both branches end in the base onDestroy; the flags only choose the route.
             */
            override fun onDestroy() {

              if (!LockSmithWrapper.secureAppsValid || needsReinit) {
                  super.onDestroy();
              } else {
                  performDestroy()
              }
            }

            /**
             * When unlocked, the skipped create and start are replayed before the new intent is
             * delivered, keeping create, start, new intent in order.
             */
            override fun onNewIntent(intent: Intent?) {

              if (LockSmithWrapper.secureAppsValid) {
                  if (KeyManager.checkKey(this)) {
                      try {
                          // reset
                          pendingIntent = null

                          LockSmithWrapper.invokeApplicationOnCreate();

                          if (needsReinit) {
                              // perform reset
                              needsReinit = false;

                              // replay the skipped create calls
                              if (hasPersistableState) {
                                  LockSmithWrapper.invokeActivityOnCreate(this, savedState, savedPersistableState);
                                  LockSmithWrapper.invokeActivityOnPostCreate(this, savedState, savedPersistableState);
                              } else {
                                  performCreate(savedState);
                                  performPostCreate(savedState);
                              }
                          }

                          // pendingStart is set when onStart ran while locked.
                          if (pendingStart) {
                              pendingStart = false;
                              performStart();
                          }

                          // call new intent to the original activity
                          performNewIntent(intent);
                      } finally {
                          KeyManager.endKeyCheck();
                      }
                  } else {
                      // keep the intent until the session is available
                      pendingIntent = intent;

                      // The intent is stored in pendingIntent for onResume to deliver, while the
                      // base class gets it now.
                      super.onNewIntent(intent)
                  }
              } else {
                  // keep the intent until the session is available
                  pendingIntent = intent

                  super.onNewIntent(intent)
              }
            }

            /**
             * Clearing lastActivityClass means the next onPostCreate sees an empty value and sets
             * needsLockRecheck.
             */
            override fun onPause() {
              LockSmithWrapper.updatePasswordPromptState(false);

              LockSmithWrapper.lastActivityClass = "";

              try {

                  // check if we should call activity method directly
                  if (bypassLock)
                      super.onPause()
                  else
                      performPause()
              } finally {

                  // endKeyCheck runs even when the base onPause throws.
                  KeyManager.endKeyCheck()
              }
            }

            /**
             * While secure apps are invalid, the base post-create still runs with a null state
             * before finishing.
             */
            override fun onPostCreate(savedInstanceState: Bundle?) {
              if (!LockSmithWrapper.secureAppsValid) {
                  super.onPostCreate(null);
                  // finish only on this activity
                  super.finish()
                  return;
              }

              // A skipped create also skips the real post-create; the replay paths run it later.
              if (needsReinit) {
                  super.onPostCreate(savedInstanceState);
              } else {
                  performPostCreate(savedInstanceState)
              }

              // For example "class com.lormevio.notate.sharing.FolderSharingActivity", since
              // Class.toString prefixes "class ".
              val fullPath = this.javaClass.toString()
              val currentActClass = LockSmithWrapper.lastActivityClass
              // Example: after onPause has cleared the value, a new post-create here sees an empty
              // string and sets needsLockRecheck; a name left by another activity triggers it the
              // same way.
              if (currentActClass.isEmpty() || currentActClass != fullPath) {
                  // the activity class changed, so the lock is checked again on resume
                  needsLockRecheck = true

                  // assign the current activity class
                  LockSmithWrapper.lastActivityClass = fullPath;
              }
            }

            /**
             * Follows the same bypassLock choice as onResume, so post-resume matches the route
             * resume took.
             */
            override fun onPostResume() {
              if (bypassLock)
                  super.onPostResume()
              else
                  performPostResume()
            }

            /**
             * Unlike the other replay paths, invokeApplicationOnCreate runs before the try block,
             * so it is not covered by the endKeyCheck in finally.
             */
            override fun onRestart() {
              if (LockSmithWrapper.secureAppsValid) {
                  if (KeyManager.checkKey(this)) {
                      LockSmithWrapper.invokeApplicationOnCreate();

                      try {
                          if (needsReinit) {
                              // perform reset
                              needsReinit = false;

                              // replay the skipped create calls
                              if (hasPersistableState) {
                                  LockSmithWrapper.invokeActivityOnCreate(this, savedState, savedPersistableState);
                                  LockSmithWrapper.invokeActivityOnPostCreate(this, savedState, savedPersistableState);
                              } else {
                                  performCreate(savedState);
                                  performPostCreate(savedState);
                              }
                          }

                          // run the pending start and stop before restarting
                          if (pendingStart) {
                              pendingStart = false;
                              performStart();
                              performStop();
                          }

                          performRestart();
                      } finally {
                          KeyManager.endKeyCheck()
                      }
                  } else {
                      super.onRestart()
                  }
              } else {
                  super.onRestart()
              }
            }

            /**
             * Always forwarded, whatever the lock state.
             */
            override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
              performRestoreInstanceState(savedInstanceState)
            }

            /**
             * A finishing activity does not update the password prompt state.
             */
            override fun onResume() {
              if (!isFinishing()) {
                  LockSmithWrapper.updatePasswordPromptState(true);
              }

              val pm = getSystemService(POWER_SERVICE) as PowerManager

              // Short-circuits in order: checkKey is only called when the activity is not
              // finishing and secure apps are valid.
              if (isFinishing() || !LockSmithWrapper.secureAppsValid || !KeyManager.checkKey(this)) {
                  // The screen state is only logged; the locked path is the same either way.
                  if (!pm.isScreenOn()) {
                      Logger.d("LockSmithWrapper", "screen off .. skip on resume");
                  }

                  // bypassLock makes onPause, onPostResume, onStop and onSaveInstanceState call
                  // the base class directly until an unlocked resume clears it.
                  bypassLock = true;

                  // call the base class directly while locked
                  super.onResume();
              } else {
                  // Replays in lifecycle order: app create, config request, skipped create and
                  // post-create, pending start, then the stored intent, before the real resume.
                  LockSmithWrapper.invokeApplicationOnCreate();

                  LockSmithWrapper.requestAppConfig(this);

                  if (needsReinit) {
                      // perform reset
                      needsReinit = false;

                      // replay the skipped create calls
                      if (hasPersistableState) {
                          LockSmithWrapper.invokeActivityOnCreate(this, savedState, savedPersistableState);
                          LockSmithWrapper.invokeActivityOnPostCreate(this, savedState, savedPersistableState);
                      } else {
                          performCreate(savedState);
                          performPostCreate(savedState);
                      }
                  }

                  if (pendingStart) {
                      pendingStart = false;
                      performStart();
                  }

                  // The stored intent is delivered once and then cleared, so a later resume does
                  // not deliver it again.
                  if (pendingIntent != null) {
                      performNewIntent(pendingIntent);
                      pendingIntent = null
                  }

                  // make sure to continue on resume
                  bypassLock = false;

                  // The secure window flag is reapplied on every unlocked resume, just before the
                  // real resume.
                  LockSmithWrapper.applySecureWindowFlag(getWindow());

                  // activity will continue to perform its on resume
                  performResume();
              }

              // finish this activity when an untrusted input method is found after a class change
              if (needsLockRecheck && AppConfig.isCustomKeyboardDisabled() && LockSmithWrapper.hasUntrustedInputMethod(this)) {
                  // Receivers are registered before finish is requested.
                  LockSmithWrapper.registerReceivers(this)

                  finish()
              }
            }

            /**
             * State saved while bypassing is not kept for replay, and the next create ignores its
             * saved state.
             */
            override fun onSaveInstanceState(outState: Bundle) {

              // check if we should just call activity directly
              if (bypassLock) {
                  // we donot want to store activity state
                  skipSavedState = true;
                  savedState = null;
                  super.onSaveInstanceState(outState);
              } else {

                  // call restore instance state next time
                  skipSavedState = false;
                  performSaveInstanceState(outState);
              }
            }

            /**
             * Passing start clears pendingStart first, so a later onResume or onNewIntent does not
             * run the start a second time.
             */
            override fun onStart() {

              // checkKey is only reached when secure apps are valid; when it passes, endKeyCheck
              // in the finally block closes it.
              if (LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this, true)) {
                  try {
                      // start is no longer pending
                      pendingStart = false;

                      LockSmithWrapper.invokeApplicationOnCreate();

                      if (needsReinit) {
                          // perform reset
                          needsReinit = false;

                          // replay the skipped create calls
                          if (hasPersistableState) {
                              LockSmithWrapper.invokeActivityOnCreate(this, savedState, savedPersistableState);
                              LockSmithWrapper.invokeActivityOnPostCreate(this, savedState, savedPersistableState);
                          } else {
                              performCreate(savedState);
                              performPostCreate(savedState);
                          }
                      }

                      // activity can start
                      performStart();
                  } finally {

                      KeyManager.endKeyCheck()
                  }
              } else {

                  // start stays pending
                  pendingStart = true;
                  super.onStart();
              }
            }

            /**
             * Uses the same bypassLock choice as onPause; logs are flushed after either route.
             */
            override fun onStop() {
              LockSmithWrapper.updatePasswordPromptState(false);

              // check if we should call activity directly
              if (bypassLock) {
                  super.onStop()
              } else {
                  performStop()
              }

              // flush pending logs if any
              Logger.flushLogs();
            }

            /**
             * Same invalid-apps handling as onPostCreate: the base handler runs and then this
             * activity finishes.
             */
            override fun onTitleChanged(title: CharSequence?, color: Int) {
              if (!LockSmithWrapper.secureAppsValid) {
                  super.onTitleChanged(title, color);
                  // finish only on this activity
                  super.finish()
                  return;
              }

              // While the create has not yet run, the title goes straight to the base class.
              if (needsReinit) {
                  super.onTitleChanged(title, color);
              } else {
                  performTitleChanged(title, color)
              }
            }

            /**
             * Each interaction is recorded with KeyManager before the base handler runs, whatever
             * the lock state.
             */
            override fun onUserInteraction() {
                // update last access time
                KeyManager.recordUserActivity();


                performUserInteraction()
            }

        // [start] list of methods from android activity

        private fun performActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
            super.onActivityResult(requestCode, resultCode, data)

        /**
         * Each perform helper forwards to the matching base-class method, so a callback can run
         * another callback's base step later, such as onResume calling performStart.
         */
        private fun performAttachBaseContext(newBase: Context?) =
            super.attachBaseContext(newBase)

        private fun performDestroy() {
          super.onDestroy();
        }

        private fun performNewIntent(intent: Intent?) {
          super.onNewIntent(intent);
        }

        private fun performPause() {
          super.onPause();
        }

        private fun performPostCreate(savedInstanceState: Bundle?) {
          super.onPostCreate(savedInstanceState);
        }

        private fun performPostResume() {
          super.onPostResume();
        }

        private fun performRestart() {
          super.onRestart();
        }

        private fun performRestoreInstanceState(savedInstanceState: Bundle?) {
          super.onRestoreInstanceState(savedInstanceState);
        }

        private fun performResume() {
          super.onResume();
        }

        private fun performSaveInstanceState(outState: Bundle) {
          super.onSaveInstanceState(outState);
        }

        private fun performStart() {
          super.onStart();
        }

        private fun performStop() {
          super.onStop();
        }

        private fun performTitleChanged(title: CharSequence?, color: Int) {
          super.onTitleChanged(title, color);
        }

        private fun performUserInteraction() {
          super.onUserInteraction();
        }

        // [end] list of methods from android activity

        // [start] begin instance variables

        // intent received while locked, delivered on resume
        @Transient
        private var pendingIntent: Intent? = null

        // lifecycle calls go straight to the base class while set
        @Transient
        private var bypassLock: Boolean = false
        // create was skipped and must be replayed
        @Transient
        private var needsReinit: Boolean = false

        // mark if a pending start
        @Transient
        private var pendingStart: Boolean = false

        // skip the saved state on the next create
        @Transient
        private var skipSavedState: Boolean = false

        // replay create with a persistable state
        @Transient
        private var hasPersistableState: Boolean = false

        // saved state kept for a replayed create
        @Transient
        private var savedState: Bundle? = null

        // persistable state kept for a replayed create
        @Transient
        private var savedPersistableState: PersistableBundle? = null

        // the activity class changed since the last post-create
        @Transient
        private var needsLockRecheck: Boolean = false

        // [end] end instance variables

}
