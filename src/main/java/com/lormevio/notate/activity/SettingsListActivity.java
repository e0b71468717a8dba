/*
 * Shows the settings list, opens the details screen for a chosen item, and guards every lifecycle
 * callback behind the LockSmithWrapper and KeyManager checks. Each override runs the real work
 * through a private base* helper only when secure apps are valid and the key check passes.
 * Otherwise it calls just the plain super method and records what it skipped in transient fields:
 * needsRecreate, startDeferred, resumeSkipped and pendingIntent. A later callback that passes the
 * check replays the skipped create, start or new-intent work in lifecycle order. Each successful
 * checkKey is paired with KeyManager.endKeyCheck in a finally block.
 */
package com.lormevio.notate.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.LockSmithWrapper;
import com.lormevio.notate.R;
import com.lormevio.notate.activity.template.BaseActivity;
import com.lormevio.notate.fragment.SettingsListFragment;

/**
 * Activity which displays the settings list.
 */
public class SettingsListActivity extends BaseActivity implements CommonFileManagerActivity.IActivityItemCallBack {

    /**
     * Read from the launch extras in baseOnCreate. choseItem uses it to either start the details
     * screen and finish, or wait for the EWS setup result.
     */
    private boolean openContactSettings = false;

    /**
     * The settings list pane.
     */
    SettingsListFragment mSettingsListFragment;

    /**
     * Holds the real creation logic. onCreate calls it once the key check passes. onStart,
     * onRestart, onResume or onNewIntent call it later with savedState when creation was deferred
     * through needsRecreate.
     */
    private void baseOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_list);

        // The fragment comes from the layout, so it can only be looked up after setContentView.
        mSettingsListFragment = (SettingsListFragment) getSupportFragmentManager().findFragmentById(R.id.settings_list_container);

        // Toolbar:
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        setSupportActionBar(toolbar);

        // Activity Intents
        Intent openSettingsIntent = getIntent();
        Bundle extras = openSettingsIntent.getExtras();

        // Without extras the list is simply shown and no details screen is opened.
        if (null != extras) {

            // When both flags are true the EWS branch wins, but openContactSettings is still true.
            // So choseItem(1L) takes the start-and-finish path instead of waiting for a result.
            boolean openEWSSettings = extras.getBoolean(getIntentUtil().getARG_OPEN_EWS_SETTINGS(), false);
            openContactSettings = extras.getBoolean(getIntentUtil().getARG_OPEN_SCAN_BUSINESS_CARDS(), false);

            // Open the ews settings page
            if (openEWSSettings) {
                // The id is passed unchanged as the "position" extra of the details intent.
                choseItem(1L);
            } else if(openContactSettings) {
                choseItem(3L);
            }
        }
    }

    /**
     * Item callback from the list pane. In contact mode the details screen is started and this
     * activity finishes, so it is not kept in the back stack. Otherwise the details screen is
     * started for a result under the EWS_SETUP_COMPLETED request code, which baseOnActivityResult
     * then handles.
     */
    @Override
    public void choseItem(long id) {
        // Start an activity
        Intent intent = new FPIntent(this, SettingsDetailsActivity.class);

        Bundle mBundleArguments = new Bundle();
        mBundleArguments.putLong("position", id);

        intent.putExtras(mBundleArguments);
        if(openContactSettings) {
            LockSmithWrapper.startActivityHooked(this, intent);
            finish();
        } else {
            LockSmithWrapper.startActivityForResultHooked(this, intent, getIntentUtil().getEWS_SETUP_COMPLETED());
        }
    }

    /**
     * Reached from onActivityResult only for request codes other than the password prompt. A
     * RESULT_OK from EWS setup is passed on as RESULT_OK to this activity's caller before
     * finishing; any other result leaves the list open.
     */
    private void baseOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == getIntentUtil().getEWS_SETUP_COMPLETED()) {
            if (resultCode == RESULT_OK) {
                FPIntent.setResult(this, RESULT_OK, new FPIntent());
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Set when onCreate failed the key check and the process was killed. While it is true,
     * onDestroy, onPostCreate and onTitleChanged use only super. The next callback that passes the
     * check first runs the deferred create.
     */
    private transient boolean needsRecreate;
    /**
     * Set when onStart failed the check. onNewIntent and onResume replay the start. onRestart
     * replays it as a start followed by a stop.
     */
    private transient boolean startDeferred;
    /**
     * Set when onResume ran only super. onPause, onPostResume, onStop and onSaveInstanceState then
     * also skip the base logic, so base pause or stop never runs without a base resume.
     */
    private transient boolean resumeSkipped;
    /**
     * Set when state was saved without the base logic. onCreate then hands null to baseOnCreate
     * instead of the incoming bundle.
     */
    private transient boolean saveSkipped;
    /**
     * Set in onPostCreate when the class name differs from LockSmithWrapper.lastActivityClass.
     * onResume checks input methods only while it is true.
     */
    private transient boolean classChanged;
    /**
     * An intent that arrived while the check failed. It is delivered through baseOnNewIntent on
     * the next successful onResume.
     */
    private transient android.content.Intent pendingIntent;
    /**
     * Bundle kept for the deferred create. onSaveInstanceState clears it when the base save was
     * skipped.
     */
    private transient android.os.Bundle savedState;
    private transient boolean hasPersistableState;
    private transient Object persistableState;

    /**
     * These helpers reach the superclass implementation directly, so the guarded overrides below
     * can run base behaviour by name.
     */
    private void baseAttachBaseContext(android.content.Context newBase) { super.attachBaseContext(newBase); }
    private void baseOnDestroy() { super.onDestroy(); }
    private void baseOnNewIntent(android.content.Intent intent) { super.onNewIntent(intent); }
    private void baseOnPause() { super.onPause(); }
    private void baseOnPostCreate(android.os.Bundle savedInstanceState) { super.onPostCreate(savedInstanceState); }
    private void baseOnPostResume() { super.onPostResume(); }
    private void baseOnRestart() { super.onRestart(); }
    private void baseOnRestoreInstanceState(android.os.Bundle savedInstanceState) { super.onRestoreInstanceState(savedInstanceState); }
    private void baseOnResume() { super.onResume(); }
    private void baseOnSaveInstanceState(android.os.Bundle outState) { super.onSaveInstanceState(outState); }
    private void baseOnStart() { super.onStart(); }
    private void baseOnStop() { super.onStop(); }
    private void baseOnTitleChanged(CharSequence title, int color) { super.onTitleChanged(title, color); }
    private void baseOnUserInteraction() { super.onUserInteraction(); }

    @Override
    protected void attachBaseContext(android.content.Context callerContext) {
        // Before the app is initialized, the plain super call is used.
        if (!com.valmelix.locksmith.LockSmithWrapper.appInitialized) {
            super.attachBaseContext(callerContext);
            return;
        }
        baseAttachBaseContext(callerContext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // While secure apps are invalid, every result is dropped, including the EWS setup result.
        if (!com.valmelix.locksmith.LockSmithWrapper.secureAppsValid) {
            return;
        }
        //Check for LockSmith activity results
        com.valmelix.locksmith.LockSmithWrapper.updatePasswordPromptState(true);
        // A password-prompt result of 1 closes the activity. Alert, market or browser codes hand
        // the result's data string to the MDM client and then close. Those branches read data, so
        // it must be non-null there.
        if(requestCode == LockSmithWrapper.PASSWORD_REQUEST_CODE) {
            if(resultCode == 1) {
                super.finish();
            }
            else if(resultCode == com.valmelix.locksmith.LockSmithWrapper.RESULT_CODE_ALERT ||
                    resultCode == com.valmelix.locksmith.LockSmithWrapper.RESULT_CODE_MARKET ||
                    resultCode == com.valmelix.locksmith.LockSmithWrapper.RESULT_CODE_BROWSER)
            {
                com.valmelix.locksmith.LockSmithWrapper.launchMdmClient(com.valmelix.locksmith.LockSmithWrapper.appContext, data.getDataString(), resultCode);
                super.finish();
            }
        }
        else {
            baseOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // The started/finished tracker calls bracket every exit path through the outer finally.
        com.valmelix.locksmith.ActivityTracker.activityOnCreateStarted(this);
        try {
            classChanged = false;
            if (!com.valmelix.locksmith.LockSmithWrapper.ensureSecureAppsAvailable(this)) {
                // Android requires super.onCreate before the activity can finish, so it is called
                // with no state.
                super.onCreate(null);
                super.finish();
                return;
            }

            if (com.valmelix.locksmith.key.KeyManager.checkKey(this, true)) {
                try {
                    needsRecreate = false;
                    com.valmelix.locksmith.LockSmithWrapper.invokeApplicationOnCreate();
                    // If the last save skipped the base logic, the saved bundle is not handed to
                    // the real create.
                    baseOnCreate(saveSkipped ? null : savedInstanceState);
                    //Force a secure window when called from an activity.
                    if (com.valmelix.locksmith.ActivityTracker.isOnCreateCallFromActivity(this)) {
                        com.valmelix.locksmith.LockSmithWrapper.applySecureWindowFlag(this.getWindow());
                    }
                }
                finally {
                    com.valmelix.locksmith.key.KeyManager.endKeyCheck();
                }
            }
            else {
                // The create is not run. needsRecreate and savedState let a later successful
                // callback perform it.
                needsRecreate = true;
                savedState = savedInstanceState;
                com.valmelix.logger.Logger.w("LockSmithWrapper", "SAM is not logged - killing the current process. The new process will be recreated once SAM is logged in");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        finally {
            com.valmelix.locksmith.ActivityTracker.activityOnCreateFinished(this);
        }
    }

    @Override
    protected void onDestroy() {
        // A never-completed create gets only the framework destroy, not the base one.
        if (!com.valmelix.locksmith.LockSmithWrapper.secureAppsValid || needsRecreate) {
            super.onDestroy();
            return;
        }
        baseOnDestroy();
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        // On failure the intent is kept for onResume and only the framework sees it now.
        if (!com.valmelix.locksmith.LockSmithWrapper.secureAppsValid || !com.valmelix.locksmith.key.KeyManager.checkKey(this)) {
            pendingIntent = intent;
            super.onNewIntent(intent);
            return;
        }

        try {
            pendingIntent = null;
            com.valmelix.locksmith.LockSmithWrapper.invokeApplicationOnCreate();
            // Replays a create that onCreate skipped, before any other base callback. With
            // hasPersistableState, the wrapper's create and post-create are used with the
            // PersistableBundle; otherwise the base helpers are used with savedState.
            if (needsRecreate) {
                needsRecreate = false;
                if (hasPersistableState) {
                    com.valmelix.locksmith.LockSmithWrapper.invokeActivityOnCreate(this, savedState, (android.os.PersistableBundle) persistableState);
                    com.valmelix.locksmith.LockSmithWrapper.invokeActivityOnPostCreate(this, savedState, (android.os.PersistableBundle) persistableState);
                }
                else {
                    baseOnCreate(savedState);
                    baseOnPostCreate(savedState);
                }
            }
            if (startDeferred) {
                startDeferred = false;
                baseOnStart();
            }
            // Delivered after any replayed create and start, matching the normal order of
            // callbacks.
            baseOnNewIntent(intent);
        }
        finally {
            com.valmelix.locksmith.key.KeyManager.endKeyCheck();
        }
    }

    @Override
    protected void onPause() {

        // Clearing lastActivityClass makes the next onPostCreate of any activity set classChanged.
        com.valmelix.locksmith.LockSmithWrapper.updatePasswordPromptState(false);

        com.valmelix.locksmith.LockSmithWrapper.lastActivityClass = "";

        try {
            if (resumeSkipped) {
                super.onPause();
            }
            else {
                baseOnPause();
            }
        }
        finally {
            com.valmelix.locksmith.key.KeyManager.endKeyCheck();
        }
    }

    @Override
    protected void onPostCreate(android.os.Bundle savedInstanceState) {
        if (!com.valmelix.locksmith.LockSmithWrapper.secureAppsValid) {
            super.onPostCreate(null);
            super.finish();
            return;
        }
        // The base post-create is held back until the deferred create has run.
        if (needsRecreate) {
            super.onPostCreate(savedInstanceState);
        }
        else {
            baseOnPostCreate(savedInstanceState);
        }

        // getClass().toString() yields "class " plus the full name. Only string equality with the
        // stored value matters here.
        String fullName = this.getClass().toString();
        if(com.valmelix.locksmith.LockSmithWrapper.lastActivityClass.isEmpty() || !com.valmelix.locksmith.LockSmithWrapper.lastActivityClass.equals(fullName)) {
            classChanged = true;
            com.valmelix.locksmith.LockSmithWrapper.lastActivityClass = fullName;
        }
    }

    @Override
    protected void onPostResume() {
        if (resumeSkipped) {
            super.onPostResume();
        }
        else {
            baseOnPostResume();
        }
    }

    @Override
    protected void onRestart() {
        // On failure, only the framework restart runs and the replay waits for a later callback.
        if (!com.valmelix.locksmith.LockSmithWrapper.secureAppsValid || !com.valmelix.locksmith.key.KeyManager.checkKey(this)) {
            super.onRestart();
            return;
        }
        com.valmelix.locksmith.LockSmithWrapper.invokeApplicationOnCreate();
        try {
            if (needsRecreate) {
                needsRecreate = false;
                if (hasPersistableState) {
                    com.valmelix.locksmith.LockSmithWrapper.invokeActivityOnCreate(this, savedState, (android.os.PersistableBundle) persistableState);
                    com.valmelix.locksmith.LockSmithWrapper.invokeActivityOnPostCreate(this, savedState, (android.os.PersistableBundle) persistableState);
                }
                else {
                    baseOnCreate(savedState);
                    baseOnPostCreate(savedState);
                }
            }
            // A restart follows a stop, so the missed base start is paired with a base stop before
            // baseOnRestart.
            if (startDeferred) {
                startDeferred = false;
                baseOnStart();
                baseOnStop();
            }
            baseOnRestart();
        }
        finally {
            com.valmelix.locksmith.key.KeyManager.endKeyCheck();
        }
    }

    @Override
    protected void onRestoreInstanceState(android.os.Bundle savedInstanceState) {
        baseOnRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The prompt state is not updated for an activity already finishing.
        if (!isFinishing())
            com.valmelix.locksmith.LockSmithWrapper.updatePasswordPromptState(true);

        android.os.PowerManager pm = (android.os.PowerManager) getSystemService(android.content.Context.POWER_SERVICE);
        // The real resume runs only if the activity is not finishing, secure apps are valid and
        // the key check passes.
        if(!isFinishing() && com.valmelix.locksmith.LockSmithWrapper.secureAppsValid && com.valmelix.locksmith.key.KeyManager.checkKey(this)) {
            com.valmelix.locksmith.LockSmithWrapper.invokeApplicationOnCreate();
            com.valmelix.locksmith.LockSmithWrapper.requestAppConfig(this);

            if (needsRecreate) {
                needsRecreate = false;
                if (hasPersistableState) {
                    com.valmelix.locksmith.LockSmithWrapper.invokeActivityOnCreate(this, savedState, (android.os.PersistableBundle) persistableState);
                    com.valmelix.locksmith.LockSmithWrapper.invokeActivityOnPostCreate(this, savedState, (android.os.PersistableBundle) persistableState);
                }
                else {
                    baseOnCreate(savedState);
                    baseOnPostCreate(savedState);
                }
            }

            if (startDeferred) {
                startDeferred = false;
                baseOnStart();
            }

            // A held intent is delivered before baseOnResume, like a normal onNewIntent.
            if (pendingIntent != null) {
                baseOnNewIntent(pendingIntent);
                pendingIntent = null;
            }
            resumeSkipped = false;
            com.valmelix.locksmith.LockSmithWrapper.applySecureWindowFlag(this.getWindow());
            baseOnResume();
        }
        else {
            // The screen-off check only adds a log line; the resume is skipped either way.
            if (!pm.isScreenOn()) {
                com.valmelix.logger.Logger.d("LockSmithWrapper", "screen off .. skip on resume");
            }
            // Marks the resume as skipped, so the paired pause, post-resume, save and stop also
            // bypass the base logic.
            resumeSkipped = true;
            super.onResume();
        }

        //Check for disallowed input method
        if(classChanged && com.valmelix.locksmith.AppConfig.isCustomKeyboardDisabled() && com.valmelix.locksmith.LockSmithWrapper.hasUntrustedInputMethod(this))
        {
            // Runs on the first resume after the class changed, when custom keyboards are disabled
            // and an untrusted input method is present. The dialog is shown and the activity
            // closes.
            com.valmelix.locksmith.LockSmithWrapper.showKeyboardBlockedDialog(this);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        // After a skipped resume, the base save must not run. savedState is dropped and
        // saveSkipped tells the next create to ignore the bundle.
        if (resumeSkipped) {
            saveSkipped = true;
            savedState = null;
            super.onSaveInstanceState(outState);
        }
        else {
            saveSkipped = false;
            baseOnSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        // Uses the same checkKey(this, true) form as onCreate. On failure the start is deferred
        // but the framework start still runs.
        if (!com.valmelix.locksmith.LockSmithWrapper.secureAppsValid || !com.valmelix.locksmith.key.KeyManager.checkKey(this, true)) {
            startDeferred = true;
            super.onStart();
            return;
        }
        try {
            startDeferred = false;
            com.valmelix.locksmith.LockSmithWrapper.invokeApplicationOnCreate();
            if (needsRecreate) {
                needsRecreate = false;
                if (hasPersistableState) {
                    com.valmelix.locksmith.LockSmithWrapper.invokeActivityOnCreate(this, savedState, (android.os.PersistableBundle) persistableState);
                    com.valmelix.locksmith.LockSmithWrapper.invokeActivityOnPostCreate(this, savedState, (android.os.PersistableBundle) persistableState);
                }
                else {
                    baseOnCreate(savedState);
                    baseOnPostCreate(savedState);
                }
            }
            baseOnStart();
        }
        finally {
            com.valmelix.locksmith.key.KeyManager.endKeyCheck();
        }
    }

    @Override
    protected void onStop() {
        // The prompt state is cleared before stopping, and logs are flushed whichever branch ran.
        com.valmelix.locksmith.LockSmithWrapper.updatePasswordPromptState(false);

        if (resumeSkipped) {
            super.onStop();
        }
        else {
            baseOnStop();
        }
        com.valmelix.logger.Logger.flushLogs();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // With invalid secure apps the title still reaches the framework before the activity
        // finishes.
        if (!com.valmelix.locksmith.LockSmithWrapper.secureAppsValid) {
            super.onTitleChanged(title, color);
            super.finish();
            return;
        }
        if (needsRecreate) {
            super.onTitleChanged(title, color);
        }
        else {
            baseOnTitleChanged(title, color);
        }
    }

    @Override
    public void onUserInteraction() {
        // User activity is recorded before forwarding, and this happens whatever the check state
        // is.
        com.valmelix.locksmith.key.KeyManager.recordUserActivity();
        baseOnUserInteraction();
    }
}
