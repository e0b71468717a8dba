/*
 * Hosts the task editor screen: it reads a task id from the launching intent, hands it to the
 * TaskEditorFragment, and writes the task back through the tasks repository and sync manager on
 * back, cancel, delete or stop. Every lifecycle override is gated by LockSmithWrapper and
 * KeyManager checks. When a check fails, the real work (performCreate, performStart, a new intent)
 * is recorded in the pending fields and replayed by a later callback that passes. Saving runs
 * through runInTheBackground with a completion step. isAlreadySaved lets only one save per cycle
 * proceed, and fromStop keeps a save triggered by onStop from finishing the activity.
 */
package com.lormevio.notate.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.valmelix.locksmith.ActivityTracker;
import com.valmelix.locksmith.AppConfig;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.locksmith.key.KeyManager;
import com.valmelix.logger.Logger;
import com.cyneren.framework.utils.ViewHelper;
import com.lormevio.notate.R;
import com.lormevio.notate.activity.template.BaseActivity;
import com.lormevio.notate.app.dialog.BaseDialogFragment;
import com.lormevio.notate.app.filemanager.FMController;
import com.lormevio.notate.fragment.TaskEditorFragment;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.NBTask;

import timber.log.Timber;

public class TaskEditorActivity extends BaseActivity implements BaseDialogFragment.OnDialogFinished {

    /**
     * Used as the Timber tag for save logging in saveAndFinish.
     */
    public static final String TAG = com.valmelix.FPReflect.getSimpleName(TaskEditorActivity.class);
    public static final String EXTRA_NOTE_JUST_CREATED = com.valmelix.FPReflect.getName(EditorActivity.class);
    /**
     * Long extra naming the task to edit; initEditor reads it with -1 as the value meaning the
     * extra is absent.
     */
    public static final String EXTRA_TASK_ID = com.valmelix.FPReflect.getName(EditorActivity.class) + ".EXTRA_TASK_ID";

    private TaskEditorFragment mEditorFragment;
    private FragmentManager mFragmentManager;
    /**
     * Read once in performCreate; decides whether cancel deletes the task outright or only reverts
     * the edits.
     */
    private boolean mJustCreated;
    /**
     * Set by cancel and delete; while true saveAndFinish schedules no background save, so a later
     * onStop does not write the task back.
     */
    private boolean mWasCanceled;
    /**
     * Set by save() and read by the background save to choose between syncing the edited task and
     * re-reading it from the repository.
     */
    private boolean needToSync;

    /**
     * Volatile because the background runnable assigns it and the completion runnable reads it.
     */
    volatile NBTask mSaveTask;
    /**
     * Checked and set under the activity's lock by the background save. performResume and
     * saveTaskAndClose clear it so a new save can run, and cancelAndFinish sets it to block any
     * save of reverted edits.
     */
    private boolean isAlreadySaved = false;
    /**
     * Copied into fromStop when a save is scheduled, so the completion step knows whether to
     * finish the activity.
     */
    private volatile boolean saveFromStop = false;

    /**
     * Intent that arrived while the key check failed; onResume delivers it once the check passes.
     */
    private transient android.content.Intent pendingIntent;
    /**
     * skipLifecycleCallbacks makes pause, post-resume, save-state and stop call only the base
     * class. createPending and startPending mark deferred create and start. skipSavedState makes
     * onCreate ignore its bundle. hasPersistedState routes replay through LockSmithWrapper with
     * pendingPersistable.
     */
    private transient boolean skipLifecycleCallbacks, createPending, startPending, skipSavedState, hasPersistedState;
    private transient android.os.Bundle pendingBundle;
    private transient Object pendingPersistable;
    /**
     * Reset in onCreate and set in onPostCreate when the recorded activity class differs; onResume
     * runs the keyboard scan only while it is true.
     */
    private transient boolean classChanged;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_task_editor, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Delete and cancel are shown only when the editor is not read-only, that is, when a task
        // is loaded and is not in the trash.
        ViewHelper.showItemsIf(new MenuItem[]{menu.findItem(R.id.mi_delete), menu.findItem(R.id.mi_cancel)}, !isReadOnlyMode());
        NBTask task = mEditorFragment.getTask();
        if (task != null) {
            // Delete is hidden further for tasks the user does not own and for tasks in the
            // FlaggedEmail folder.
            if (!task.isOwn() || task.getFolderClass() == FolderClass.FlaggedEmail) {
                hideMenuItem(menu, R.id.mi_delete);
            }
        }
        // Cancel stays visible but is enabled only while there are edits that wasChanged reports.
        menu.findItem(R.id.mi_cancel).setEnabled(wasChanged());
        return super.onPrepareOptionsMenu(menu);
    }

    private void hideMenuItem(final Menu menu, final int menuItemId) {
        MenuItem menuItem = menu.findItem(menuItemId);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    private boolean isReadOnlyMode() {
        // A missing fragment or task counts as read-only, so the menu can be prepared before a
        // task is set.
        return mEditorFragment == null || mEditorFragment.getTask() == null || mEditorFragment.getTask().inTrash();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Read before the switch because the delete branch needs the id after the synchronous
        // save.
        long taskId = mEditorFragment.getTaskId();

        switch (id) {
            case android.R.id.home:
            case R.id.home:
                saveTaskAndClose();
                return true;
            case R.id.mi_cancel:
                cancelAndFinish();
                return true;
            case R.id.mi_delete:
                // mWasCanceled is set first so a later onStop skips the background save. Pending
                // edits are then written synchronously, and only afterwards does FMController
                // delete the task.
                mWasCanceled = true;
                save(wasChanged());
                FMController.deleteSingleTask(mEditorFragment, taskId);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tracker brackets the whole of onCreate, including the early-return and process-kill
        // paths, through the outer finally.
        ActivityTracker.activityOnCreateStarted(this);
        try {
            classChanged = false;
            // The base onCreate still runs with a null bundle before finishing, since an activity
            // must call through to super.onCreate.
            if (!com.valmelix.locksmith.LockSmithWrapper.ensureSecureAppsAvailable(this)) { super.onCreate(null); super.finish(); return; }

            // The two-argument checkKey call is paired with endKeyCheck in the finally, whether
            // performCreate succeeds or throws.
            if (KeyManager.checkKey(this, true)) { try {
                createPending = false;
                com.valmelix.locksmith.LockSmithWrapper.invokeApplicationOnCreate();

                // skipSavedState is true when the last state save happened while callbacks were
                // skipped; that bundle is then dropped.
                performCreate(skipSavedState ? null : savedInstanceState);
                // The secure window flag is applied only when the tracker reports the call came
                // from the activity itself.
                if (ActivityTracker.isOnCreateCallFromActivity(this)) { com.valmelix.locksmith.LockSmithWrapper.applySecureWindowFlag(getWindow()); }
            } finally { KeyManager.endKeyCheck(); }
            } else {
                // Creation is marked pending and the bundle kept before the process is killed; the
                // log states the process is recreated after login.
                createPending = true; pendingBundle = savedInstanceState;
                Logger.w("LockSmithWrapper", "SAM is not logged - killing the current process. The new process will be recreated once SAM is logged in"); android.os.Process.killProcess(android.os.Process.myPid()); }
        } finally {
            ActivityTracker.activityOnCreateFinished(this);
        }
    }

    private void performCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window format is set before setContentView inflates the layout.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_task_editor);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);

        mFragmentManager = getSupportFragmentManager();

        mJustCreated = getIntent().getBooleanExtra(EXTRA_NOTE_JUST_CREATED, false);
        initEditor();
    }

    private void initEditor() {
        mEditorFragment = (TaskEditorFragment) mFragmentManager.findFragmentById(R.id.fragment_editor_area);
        boolean isJustCreated = isJustCreated();
        // With no extra (-1) the fragment gets no task id and the activity stays open. With an id
        // such as 42 that the repository no longer holds, the activity finishes.
        long taskId = getIntent().getLongExtra(EXTRA_TASK_ID, -1L);
        if (taskId != -1L) {
            if (getTasksRepository().getTaskById(taskId) != null) {
                mEditorFragment.setTaskId(taskId, isJustCreated);
            } else {
                finish();
            }
        }
    }

    private void performResume() {
        // Clearing the guard on resume lets the next stop or back press save again.
        isAlreadySaved = false;
        super.onResume();
    }

    private void performStop() {
        // A stop saves without a progress indicator, and the flag keeps the completion step from
        // finishing or starting sync.
        saveFromStop = true;
        saveAndFinish(false);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        saveTaskAndClose();
    }

    private void saveTaskAndClose() {
        // An invalid subject blocks the save entirely; the dialog has only an OK button and the
        // editor stays open.
        if (mEditorFragment.validateSubject()) {
            // Both flags are reset so this save runs even after a stop-triggered save and its
            // completion finishes the activity.
            isAlreadySaved = false;
            saveFromStop = false;
            saveAndFinish(true);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.cant_create_task_with_empty_title))
                    .setPositiveButton(getString(R.string.okay), null)
                    .show();
        }
    }

    private boolean isJustCreated() {
        return getIntent().getBooleanExtra(EXTRA_NOTE_JUST_CREATED, false);
    }

    private void performPause() {
        hideKeyboard();
        super.onPause();
    }

    private void saveAndFinish(boolean showProgress) {
        Timber.tag(TAG).d("saveAndFinish(showProgress: %" + showProgress + ")");

        // Pending text formatting is applied before wasChanged is read, so it counts as a change
        // and is saved.
        mEditorFragment.getEditor().executeTextFormatting();
        boolean taskChanged = wasChanged();

        // After cancel or delete nothing is scheduled.
        if (!mWasCanceled) {
            performBackgroundSaving(taskChanged, showProgress);
        }
    }

    private void cancelAndFinish() {
        mWasCanceled = true;
        mSaveTask = mEditorFragment.getTask();
        // A task created for this session is deleted on cancel. An existing task is reverted, and
        // isAlreadySaved blocks the save that onStop would otherwise run.
        if (mJustCreated) {
            getTasksRepository().deleteTask(mSaveTask.getId());
        } else {
            mEditorFragment.cancelTask();
            isAlreadySaved = true;
        }
        finish();
    }

    private boolean wasChanged() {
        // A read-only fragment never reports a change, even if isChanged is true.
        return !mEditorFragment.isReadOnly() && mEditorFragment.isChanged();
    }

    private void performBackgroundSaving(final boolean changed, boolean showProgress) {
        // Captured when the save is scheduled because saveFromStop can be reset by a back press
        // before the completion runs.
        final boolean fromStop = saveFromStop;
        runInTheBackground(new Runnable() {
            @Override
            public void run() {
                // The synchronized check-and-set lets only the first of overlapping saves (for
                // example onStop followed by back) do the work.
                synchronized (TaskEditorActivity.this) {
                    if (isAlreadySaved) {
                        return;
                    }
                    isAlreadySaved = true;
                }
                // If the task was removed meanwhile, nothing is saved and mSaveTask keeps its
                // earlier value.
                if (getTasksRepository().getTaskById(mEditorFragment.getTaskId()) == null) {
                    return;
                }
                // save() writes the edits when changed and sets needToSync, which picks the branch
                // below.
                save(changed);

                mSaveTask = mEditorFragment.getTask();
                mSaveTask.unlock();

                // Edited tasks are synced and stored with the flag true. Unchanged tasks are
                // re-read; that copy is used only if trySyncingToServerAfterLock returns true, and
                // the store passes false.
                if (needToSync) {
                    getSyncManager().trySyncingToServer(mSaveTask);
                    getTasksRepository().updateTaskFromUI(mSaveTask, true);
                } else {
                    NBTask task = getTasksRepository().getTaskById(mSaveTask.getId());
                    if (getSyncManager().trySyncingToServerAfterLock(task)) {
                        mSaveTask = task;
                    }
                    getTasksRepository().updateTaskFromUI(mSaveTask, false);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Only a save that did not come from onStop finishes the activity, starts a
                // pending sync and refreshes the task's reminder notification.
                if (!fromStop) {
                    finish();
                    // Sync is started only when the sync manager already reports this task as
                    // syncing.
                    if (mSaveTask != null && getSyncManager().isSyncing(mSaveTask)) {
                        Timber.tag("EditorActivity").d("startSyncItem");
                        getSyncManager().startSync(mSaveTask);
                    }
                    if (mSaveTask != null) {
                        getReminderNotificationRepository().updateReminderNotification(mSaveTask.getId());
                    }
                }
            }
        }, showProgress);
    }

    private void save(boolean changed) {
        // When changed, the fragment's state is copied into the task and stored. Otherwise
        // needToSync is cleared so the background save takes the re-read branch.
        if (changed) {
            mEditorFragment.updateTask();
            NBTask task = mEditorFragment.getTask();
            getTasksRepository().updateTaskFromUI(task, changed);
            needToSync = true;
        } else {
            needToSync = false;
        }
    }

    @Override
    public void onPositiveResult() {
        // A positive dialog answer closes the editor; negative and neutral answers do nothing.
        finish();
    }

    @Override
    public void onNegativeResult() {
    }

    @Override
    public void onNeutralResult() {
    }

    /**
     * Each perform helper calls the base class directly. The gated overrides use these helpers
     * when checks pass and call super themselves when they do not.
     */
    private void performAttachBaseContext(android.content.Context newBase){super.attachBaseContext(newBase);}
    private void performActivityResult(int requestCode,int resultCode,android.content.Intent data){super.onActivityResult(requestCode,resultCode,data);}
    private void performDestroy(){super.onDestroy();}
    private void performNewIntent(android.content.Intent intent){super.onNewIntent(intent);}
    private void performPostCreate(android.os.Bundle savedInstanceState){super.onPostCreate(savedInstanceState);}
    private void performPostResume(){super.onPostResume();}
    private void performRestart(){super.onRestart();}
    private void performRestoreInstanceState(android.os.Bundle savedInstanceState){super.onRestoreInstanceState(savedInstanceState);}
    private void performSaveInstanceState(android.os.Bundle outState){super.onSaveInstanceState(outState);}
    private void performStart(){super.onStart();}
    private void performTitleChanged(CharSequence title,int color){super.onTitleChanged(title,color);}
    private void performUserInteraction(){super.onUserInteraction();}

    @Override
    protected void attachBaseContext(Context newBase) {
        // Both branches call the base attachBaseContext; only the route differs with
        // appInitialized.
        if (LockSmithWrapper.appInitialized) {
            performAttachBaseContext(newBase);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // While the secure apps are invalid the result is dropped, and not even the base class
        // sees it.
        if (!com.valmelix.locksmith.LockSmithWrapper.secureAppsValid) { return; }
        LockSmithWrapper.updatePasswordPromptState(true);

        // Password-request results are handled here and never forwarded. Code 1 finishes; alert,
        // market and browser codes launch the client with the intent's data string, then finish;
        // other codes are ignored.
        if (requestCode == LockSmithWrapper.PASSWORD_REQUEST_CODE) {
            if (resultCode == 1) {
                super.finish();
            } else if (resultCode == LockSmithWrapper.RESULT_CODE_ALERT ||
                    resultCode == LockSmithWrapper.RESULT_CODE_MARKET ||
                    resultCode == LockSmithWrapper.RESULT_CODE_BROWSER) {
                LockSmithWrapper.launchMdmClient(LockSmithWrapper.appContext, data.getDataString(), resultCode);
                super.finish();
            }
        } else {
            performActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // While creation is still pending, performCreate never ran, so only the base destroy is
        // called.
        if (!com.valmelix.locksmith.LockSmithWrapper.secureAppsValid || createPending) { super.onDestroy(); return; }
        performDestroy();
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        // When checks pass, a deferred create and start are replayed before the intent is
        // delivered. Otherwise the intent is kept for onResume and only the base class handles it
        // now.
        if (com.valmelix.locksmith.LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this)) { try {
            pendingIntent = null; com.valmelix.locksmith.LockSmithWrapper.invokeApplicationOnCreate();
            if (createPending == true) { createPending = false;
                if (hasPersistedState) { com.valmelix.locksmith.LockSmithWrapper.invokeActivityOnCreate(this, pendingBundle, (android.os.PersistableBundle)pendingPersistable); com.valmelix.locksmith.LockSmithWrapper.invokeActivityOnPostCreate(this, pendingBundle, (android.os.PersistableBundle)pendingPersistable);
                } else { performCreate(pendingBundle); performPostCreate(pendingBundle); }
            } if (startPending == true) { startPending = false; performStart(); }
            performNewIntent(intent);
        } finally { KeyManager.endKeyCheck(); }
        } else { pendingIntent = intent; super.onNewIntent(intent); }
    }

    @Override
    protected void onPause() {
        // Clearing lastActivityClass makes the next onPostCreate set classChanged, which re-arms
        // the keyboard scan.
        com.valmelix.locksmith.LockSmithWrapper.updatePasswordPromptState(false);
        com.valmelix.locksmith.LockSmithWrapper.lastActivityClass = "";
        try { if (skipLifecycleCallbacks) { super.onPause(); } else { performPause(); }
        } finally { KeyManager.endKeyCheck(); }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // If SAM is not set up, invoke the base, finish and return
        if (!com.valmelix.locksmith.LockSmithWrapper.secureAppsValid) { super.onPostCreate(null); super.finish(); return; }
        // While creation is pending, the activity's own post-create work is skipped.
        if (createPending) super.onPostCreate(savedInstanceState);
        else performPostCreate(savedInstanceState);

        String activityClass = this.getClass().toString();
        // Comparing class strings marks the first post-create after switching between activity
        // classes.
        if (com.valmelix.locksmith.LockSmithWrapper.lastActivityClass.isEmpty() || !com.valmelix.locksmith.LockSmithWrapper.lastActivityClass.equals(activityClass)) {
            classChanged = true; com.valmelix.locksmith.LockSmithWrapper.lastActivityClass = activityClass;
        }
    }

    @Override
    protected void onPostResume() {
        if (skipLifecycleCallbacks) super.onPostResume();
        else performPostResume();
    }

    @Override
    protected void onRestart() {
        // Without valid secure apps or a passing key check, only the base restart runs; pending
        // work waits for onStart or onResume.
        if (!com.valmelix.locksmith.LockSmithWrapper.secureAppsValid || !KeyManager.checkKey(this)) {
            super.onRestart(); return;
        }
        com.valmelix.locksmith.LockSmithWrapper.invokeApplicationOnCreate();
        try {
            if (createPending == true) {
                createPending = false;
                if (hasPersistedState) {
                    com.valmelix.locksmith.LockSmithWrapper.invokeActivityOnCreate(this, pendingBundle, (android.os.PersistableBundle) pendingPersistable);
                    com.valmelix.locksmith.LockSmithWrapper.invokeActivityOnPostCreate(this, pendingBundle, (android.os.PersistableBundle) pendingPersistable);
                } else {
                    performCreate(pendingBundle);
                    performPostCreate(pendingBundle);
                }
            }
            // A deferred start is replayed as start followed at once by stop, because a restart
            // follows a stopped state; performRestart then runs.
            if (startPending == true) {
                startPending = false;
                performStart();
                performStop();
            }
            performRestart();
        } finally {
            KeyManager.endKeyCheck();
        }
    }

    @Override
    protected void onRestoreInstanceState(android.os.Bundle savedInstanceState) {
        performRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The prompt state is raised only for an activity that is not finishing.
        if (!isFinishing()) {
            com.valmelix.locksmith.LockSmithWrapper.updatePasswordPromptState(true);
        }

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // When checks pass, pending create, start and intent are replayed in that order, the skip
        // flag is cleared, and the secure flag is applied before resuming. Otherwise the skip flag
        // makes later callbacks call only the base class.
        if (!isFinishing() && com.valmelix.locksmith.LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this)) {
            com.valmelix.locksmith.LockSmithWrapper.invokeApplicationOnCreate();
            com.valmelix.locksmith.LockSmithWrapper.requestAppConfig(this);
            if (createPending == true) {
                createPending = false;
                if (hasPersistedState) {
                    com.valmelix.locksmith.LockSmithWrapper.invokeActivityOnCreate(this, pendingBundle, (android.os.PersistableBundle) pendingPersistable);
                    com.valmelix.locksmith.LockSmithWrapper.invokeActivityOnPostCreate(this, pendingBundle, (android.os.PersistableBundle) pendingPersistable);
                } else {
                    performCreate(pendingBundle);
                    performPostCreate(pendingBundle);
                }
            }
            if (startPending == true) {
                startPending = false;
                performStart();
            }
            if (pendingIntent != null) {
                performNewIntent(pendingIntent);
                pendingIntent = null;
            }

            skipLifecycleCallbacks = false;
            com.valmelix.locksmith.LockSmithWrapper.applySecureWindowFlag(getWindow());
            performResume();
        } else {
            // A screen that is off is only logged; the skip path runs either way.
            if(!powerManager.isScreenOn()) { Logger.d("LockSmithWrapper", "screen off .. skip on resume"); }
            skipLifecycleCallbacks = true;
            super.onResume();
        }

        // Scan for untrusted keyboards
        if (classChanged && AppConfig.isCustomKeyboardDisabled() == true && com.valmelix.locksmith.LockSmithWrapper.hasUntrustedInputMethod(this)) {
            // The receivers are registered and the activity finishes only on the first resume
            // after a class change, when custom keyboards are disabled by config and an untrusted
            // input method is present.
            com.valmelix.locksmith.LockSmithWrapper.registerReceivers(this); finish();
        }
    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        // State saved while callbacks are skipped is marked so the next onCreate ignores it, and
        // any pending bundle is cleared.
        if (skipLifecycleCallbacks) { skipSavedState = true; pendingBundle = null; super.onSaveInstanceState(outState); } else { skipSavedState = false; performSaveInstanceState(outState); }
    }

    @Override
    protected void onStart() {
        // On a failed check the start is only marked pending and the base onStart runs, so
        // onRestart or onResume replays it later.
        if (com.valmelix.locksmith.LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this, true)) {
            try {
                startPending = false; com.valmelix.locksmith.LockSmithWrapper.invokeApplicationOnCreate();
                if (createPending == true) { createPending = false; if (hasPersistedState) {
                    com.valmelix.locksmith.LockSmithWrapper.invokeActivityOnCreate(this, pendingBundle, (android.os.PersistableBundle) pendingPersistable);
                    com.valmelix.locksmith.LockSmithWrapper.invokeActivityOnPostCreate(this, pendingBundle, (android.os.PersistableBundle) pendingPersistable);
                } else { performCreate(pendingBundle); performPostCreate(pendingBundle); } }
                performStart();
            } finally { KeyManager.endKeyCheck(); }
        } else { startPending = true; super.onStart(); }
    }

    @Override
    protected void onStop() {
        com.valmelix.locksmith.LockSmithWrapper.updatePasswordPromptState(false);
        // Logs are flushed after either stop path.
        if (skipLifecycleCallbacks) super.onStop(); else performStop();
        com.valmelix.logger.Logger.flushLogs();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // Invalid secure apps finish the activity after the base title change; a pending create
        // routes to the base class only.
        if (!com.valmelix.locksmith.LockSmithWrapper.secureAppsValid) { super.onTitleChanged(title, color); super.finish(); } else if (createPending) super.onTitleChanged(title, color); else performTitleChanged(title, color);
    }

    @Override
    public void onUserInteraction() {
        // Reset the idle timer
        KeyManager.recordUserActivity(); performUserInteraction();
    }
}
