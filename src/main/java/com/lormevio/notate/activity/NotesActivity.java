/*
 * Shows the notes of one folder and runs every lifecycle callback through a gate built from
 * LockSmithWrapper and KeyManager checks. The screen's own setup sits in the private superOn*
 * methods: superOnCreate builds the toolbar, controller and fragment and picks the folder,
 * superOnResume loads the title, and superOnSaveInstanceState stores the folder id. The overridden
 * callbacks call these only when the checks pass. Otherwise they call the plain superclass method
 * and record what was skipped in the transient fields, so a later onStart, onRestart, onNewIntent
 * or onResume can replay the deferred create, start or intent in order. Menu actions and fragment
 * callbacks mostly forward to NotesController, getFmController() or a dialog.
 */
package com.lormevio.notate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.os.Process;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.locksmith.ActivityTracker;
import com.valmelix.locksmith.AppConfig;
import com.valmelix.locksmith.key.KeyManager;
import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.AppStorage;
import com.cyneren.framework.utils.KeyboardUtils;
import com.cyneren.framework.utils.loader.NBNameLoader;
import com.lormevio.notate.R;
import com.lormevio.notate.activity.notes.IItemsController;
import com.lormevio.notate.activity.notes.NotesController;
import com.lormevio.notate.app.dialog.ActionModeFinisher;
import com.lormevio.notate.app.dialog.DeletePreparator;
import com.lormevio.notate.app.dialog.EmptyNotesTrashDialog;
import com.lormevio.notate.controller.DialogController;
import com.lormevio.notate.fragment.NotesFragment;
import com.lormevio.notate.model.FolderType;
import com.lormevio.notate.model.UniId;
import com.lormevio.notate.presentation.screen.folder_list.NotesFoldersFragment;

/**
 * Acts as the target for every interface it implements; the move methods forward to
 * mNotesController, and the trash callbacks open a dialog or toggle a menu item.
 */
public class NotesActivity
extends CommonFileManagerActivity
implements NotesFragment.Callbacks, ActionModeFinisher, IItemsController, DeletePreparator, SettingsCommandCallback
{
    /**
     * Key under which superOnSaveInstanceState writes mFolderId and superOnCreate reads it back.
     */
    private static final String STATE_FOLDER_ID = "stateFolderId";
    /**
     * Fixed loader id, so each restartLoader call in superOnResume replaces the earlier title
     * loader instead of adding another.
     */
    private static final int FOLDER_NAMELOADER_ID = 122384378;

    private NotesFragment mNotesFragment;
    private NotesController mNotesController;

    /**
     * Kept so the select item reaches the fragment whichever of onCreateOptionsMenu and
     * superOnCreate runs second; it stays null until the menu is inflated.
     */
    private MenuItem mSelectNotesItemMenu;

    /**
     * Starts as the all-notes folder; superOnCreate replaces it from saved state or the launch
     * intent.
     */
    private UniId mFolderId = UniId.Companion.from(FolderType.NOTES_ALL);

    /**
     * Handed in through setActionMode and ended by finishCurrentActionMode; null until one is set.
     */
    private ActionMode mCurrentActionMode;

    /**
     * Runs only when the lock checks pass, either directly from onCreate or later as a deferred
     * replay with savedBundle; the controller and fragment it sets up are used by almost every
     * other method.
     */
    private void superOnCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notes);

        toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        setSupportActionBar(toolbar);

        mNotesController = new NotesController(
                this,
                getSyncManager(),
                getFmController(),
                getExchangeAccountRepository(),
                getFoldersRepository(),
                getNotesRepository());

        // Looked up after setContentView, so it finds the fragment in notes_container; the lines
        // below dereference it without a null check.
        mNotesFragment = (NotesFragment) getSupportFragmentManager().findFragmentById(R.id.notes_container);

        // The menu may already be inflated by this point, so the selection listener is attached
        // here; otherwise onCreateOptionsMenu attaches it.
        if (mSelectNotesItemMenu != null)
            mNotesFragment.initSelectionListener(mSelectNotesItemMenu);

        // Precedence is saved state, then the intent extra, then all notes. For example, after a
        // rotation the saved id wins even if the intent names another folder.
        if (savedInstanceState != null)
            mFolderId = (UniId) FPIntent.getParcelable(savedInstanceState, STATE_FOLDER_ID);
        else {
            mFolderId = getIntent().hasExtra(NotesFoldersFragment.EXTRA_COMPLEX_FOLDER_ID) ?
                    (UniId) FPIntent.getParcelableExtra(getIntent(), NotesFoldersFragment.EXTRA_COMPLEX_FOLDER_ID) : UniId.Companion.from(FolderType.NOTES_ALL);
        }

        mNotesFragment.showFolderItems(mFolderId);
    }

    /**
     * Reached only when isResumed is false, so state saved after a skipped resume carries no
     * folder id.
     */
    private void superOnSaveInstanceState(Bundle outState) {
        FPIntent.putParcelable(outState, STATE_FOLDER_ID, mFolderId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_notes, menu);

        // Stored for the case where the fragment does not exist yet; superOnCreate then attaches
        // it.
        mSelectNotesItemMenu = menu.findItem(R.id.mi_select_notes);

        if (mNotesFragment != null)
            mNotesFragment.initSelectionListener(mSelectNotesItemMenu);

        super.onCreateOptionsMenu(menu);

        // Runs after the superclass has added its own items, so the sync and trash items it
        // adjusts are present.
        prepareMenuItems();

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the new-note item whenever the current folder does not allow creating items.
        boolean isFolderWithItems = getCurrentFolderId().isSupportItemsCreation();
        MenuItem addNewNoteMenuItem = menu.findItem(R.id.mi_new_note);
        addNewNoteMenuItem.setVisible(isFolderWithItems);

        return super.onPrepareOptionsMenu(menu);
    }

    private void prepareMenuItems()
    {
        // The empty-trash item is shown only while viewing the notes trash; onNotesListUpdated
        // later enables or disables it.
        if (mFolderId.is(FolderType.NOTES_TRASH)) {
            showEmptyTrashMenuItem();
        }

        updateSyncMenuItem();
    }

    private void superOnResume() {
        super.onResume();

        // Keeps the soft keyboard hidden each time the screen returns to the foreground.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        prepareMenuItems();

        // Ordinary folders always reload their title. Server and smart folders first check that
        // the folder still exists and close the screen if it does not, so a folder removed
        // elsewhere is not shown.
        if (!mFolderId.is(FolderType.SERVER_FOLDER) && !mFolderId.is(FolderType.SMART_FOLDER)) {
            getSupportLoaderManager().restartLoader(FOLDER_NAMELOADER_ID, NBNameLoader.Companion.getArgs(mFolderId), getTitleCallback());
        } else {
            if (getFmController().checkFolderExists(mFolderId)) {
                getSupportLoaderManager().restartLoader(FOLDER_NAMELOADER_ID, NBNameLoader.Companion.getArgs(mFolderId), getTitleCallback());
            } else {
                finish();
            }
        }
    }

    /**
     * Receives every result whose request code is not the password prompt's; only a successful
     * EWS_SETUP_COMPLETED result closes the screen.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == getIntentUtil().getEWS_SETUP_COMPLETED()) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private LoaderManager.LoaderCallbacks<String> getTitleCallback()
    {
        // A new callback object is built on each resume; the loader it creates reads the folder
        // from the args made by NBNameLoader.Companion.getArgs.
        return new LoaderManager.LoaderCallbacks<String>() {
            @NonNull
            @Override
            public Loader<String> onCreateLoader(int id, @Nullable Bundle args) {
                return new NBNameLoader(
                        getExchangeAccountRepository(),
                        getFoldersRepository(),
                        getSmartFoldersRepository(),
                        AppStorage.wrapContext(NotesActivity.this),
                        args
                );
            }

            @Override
            public void onLoadFinished(@NonNull Loader<String> loader, String data) {
                // The loaded string becomes the action bar title, replacing any earlier one.
                getSupportActionBar().setTitle(data);
            }

            @Override
            public void onLoaderReset(@NonNull Loader<String> loader) {

            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Both the platform home id and the app's own R.id.home hide the keyboard and close
            // the screen in the same way.
            case android.R.id.home:
                KeyboardUtils.hideKeyboard(this);
                finish();
                return true;

            case R.id.home:
                KeyboardUtils.hideKeyboard(this);
                finish();
                return true;

            case R.id.mi_new_note:
                // The note is created in the folder currently shown.
                getFmController().createNote(mFolderId);
                return true;

            case R.id.mi_select_notes:
                mNotesFragment.startSelectionMode();
                return true;

            case R.id.mi_user_guide:
                openUserGuide();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected UniId getCurrentFolderId()
    {
        return mFolderId;
    }

    @Override
    public void onFolderDeleted(long localId)
    {
        // Smart folders are skipped because their local id is not compared; the screen closes only
        // when the deleted folder is the one being shown.
        if (!mFolderId.isSmartFolder() && mFolderId.getLocalId() == localId) {
            finish();
        }
    }

    @Override
    public void onEmptyTrash()
    {
        // The dialog receives the fragment's current search text along with the request.
        EmptyNotesTrashDialog dlg = new EmptyNotesTrashDialog(mNotesFragment.getSearchText());

        DialogController.showDialog(getSupportFragmentManager(), dlg);
    }

    @Override
    public void onNotesEditMode(boolean editMode)
    {
    }

    @Override
    public void onNotesListUpdated(boolean empty)
    {
        // An empty list disables the empty-trash item rather than hiding it.
        if (empty)
            disableEmptyTrashMenuItem();
        else
            enableEmptyTrashMenuItem();
    }

    @Override
    public void onNotePrepareToDelete()
    {
    }

    @Override
    public void finishCurrentActionMode()
    {
        // Does nothing when no action mode has been set.
        if (mCurrentActionMode != null)
            mCurrentActionMode.finish();
    }

    @Override
    public void setActionMode(ActionMode actionMode)
    {
        mCurrentActionMode = actionMode;
    }


    @Override
    public void onMoveItems(UniId moveToFolderId, long[] itemsIds, boolean fromNBView)
    {
        mNotesController.onMoveItems(moveToFolderId, itemsIds, fromNBView);
    }

    @Override
    public void createFolderAndMoveItem(Context context, String typedName, long[] selectedItemIDs, boolean fromNBView)
    {
        mNotesController.createFolderAndMoveItem(context, typedName, selectedItemIDs, fromNBView);
    }

    @Override
    public void onSettingsCommand()
    {
        getIntentUtil().openGeneralSettings(this);
    }

    @Override public void finish() {
        super.finish();
    }

    // Direct calls to the superclass lifecycle methods, used by the LockSmith wrappers below.

    private void superAttachBaseContext(Context context) {super.attachBaseContext(context);}
    private void superOnDestroy() {super.onDestroy();}
    private void superOnNewIntent(Intent intent) {super.onNewIntent(intent);}
    private void superOnPause() {super.onPause();}
    private void superOnPostCreate(Bundle bundle) {super.onPostCreate(bundle);}
    private void superOnPostResume() {super.onPostResume();}
    private void superOnRestart() {super.onRestart();}
    private void superOnRestoreInstanceState(Bundle bundle) {super.onRestoreInstanceState(bundle);}
    private void superOnStart() {super.onStart();}
    private void superOnStop() {super.onStop();}
    private void superOnTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
    }
    private void superOnUserInteraction() {super.onUserInteraction();}

    // Lifecycle state deferred by the LockSmith wrappers until the session is available.
    private transient boolean mustRecreate;
    /**
     * Saved-state bundle held from an onCreate whose key check failed, so a later callback can
     * replay superOnCreate with it; onSaveInstanceState clears it when isResumed is true.
     */
    private transient Bundle savedBundle;
    private transient Object persistentState;
    private transient Intent pendingIntent;
    /**
     * Set when onStart could not pass its checks; the next passing onNewIntent, onRestart or
     * onResume replays superOnStart.
     */
    private transient boolean pendingStart;
    /**
     * True when onResume took only the plain superclass path, meaning superOnResume did not run;
     * onSaveInstanceState and the pause, stop and post-resume handlers branch on it.
     */
    private transient boolean isResumed;
    /**
     * Set by onSaveInstanceState when the state was saved without the folder id; onCreate then
     * passes null to superOnCreate.
     */
    private transient boolean ignoreSavedState;
    private transient boolean needsLockSmithRestore;
    /**
     * Reset in onCreate and set in onPostCreate; onResume reads it for the keyboard check.
     */
    private transient boolean classChanged;
    @Override protected void attachBaseContext(Context context) {
        if (LockSmithWrapper.appInitialized)
            superAttachBaseContext(context);
        else
            super.attachBaseContext(context);
    }
    /**
     * The do/while(false) block runs once and lets the early returns leave it.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        do {
            // When the secure apps are not valid, the result is dropped entirely and neither
            // handler sees it.
            if(!LockSmithWrapper.secureAppsValid) return;
            LockSmithWrapper.updatePasswordPromptState(true);
            if(requestCode == LockSmithWrapper.PASSWORD_REQUEST_CODE) {
                // A result code of 1 for the password request closes the screen.
                if(resultCode == 1) {
                    super.finish();
                } else if (resultCode == LockSmithWrapper.RESULT_CODE_ALERT
                        || resultCode == LockSmithWrapper.RESULT_CODE_MARKET
                        || resultCode == LockSmithWrapper.RESULT_CODE_BROWSER) {
                    // For these three codes the intent's data string and the code are passed on
                    // before the screen closes.
                    LockSmithWrapper.launchMdmClient(LockSmithWrapper.appContext, data.getDataString(), resultCode);
                    super.finish();
                }

                // Every password-request result ends here, so none of them reaches
                // handleActivityResult.
                return;
            }
        } while(false);

        handleActivityResult(requestCode, resultCode, data);

    }
    /**
     * Every exit, including the early returns, reaches ActivityTracker.activityOnCreateFinished(this) through the outer finally, so
     * a_2.a and a_2.b always run as a pair.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {

        ActivityTracker.activityOnCreateStarted(this);
        try {
            do {
                classChanged = false;
                if(!LockSmithWrapper.ensureSecureAppsAvailable(this)) {
                    // super.onCreate must still be called before finishing, or Android throws
                    // SuperNotCalledException.
                    super.onCreate(null);
                    super.finish();
                    return;
                }

                // When the key check fails, the bundle is kept and mustRecreate is set before the
                // process is killed, so the deferred create can be replayed.
                if(!KeyManager.checkKey(this, true)) {
                    mustRecreate = true;
                    savedBundle = savedInstanceState;
                    Logger.w("LockSmithWrapper", "SAM is not logged - killing the current process. The new process will be recreated once SAM is logged in");
                    Process.killProcess(Process.myPid());
                    return;
                }

                try {
                    mustRecreate = false;
                    LockSmithWrapper.invokeApplicationOnCreate();
                    // When ignoreSavedState is set, the bundle lacks the folder id, so null is
                    // passed and superOnCreate falls back to the intent.
                    superOnCreate(ignoreSavedState ? null : savedInstanceState);
                    if(ActivityTracker.isOnCreateCallFromActivity(this)) LockSmithWrapper.applySecureWindowFlag(this.getWindow());
                } finally {
                    // KeyManager.endKeyCheck() runs on every exit from the guarded block. Each handler that calls
                    // LockSmithWrapper.invokeApplicationOnCreate() ends the same way.
                    KeyManager.endKeyCheck();
                }
            } while(false);
        } finally {
            ActivityTracker.activityOnCreateFinished(this);
        }

    }
    @Override protected void onDestroy() {
        do {
            // Destruction skips the deferred setup whenever the secure apps are invalid or
            // creation was never completed.
            if(!LockSmithWrapper.secureAppsValid || mustRecreate) {
                super.onDestroy();
            } else {
                superOnDestroy();
            }

            return;
        } while(false);

    }
    @Override protected void onNewIntent(Intent intent) {
        do {
            // When the checks pass, any deferred create and start run first, so the new intent
            // reaches a fully built screen.
            if(LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this)) {
                try {
                    pendingIntent = null;
                    LockSmithWrapper.invokeApplicationOnCreate();
                    if(mustRecreate) {
                        mustRecreate = false;
                        if(needsLockSmithRestore) {
                            LockSmithWrapper.invokeActivityOnCreate(this, savedBundle, (PersistableBundle) persistentState);
                            LockSmithWrapper.invokeActivityOnPostCreate(this, savedBundle, (PersistableBundle) persistentState);
                        } else {
                            superOnCreate(savedBundle);
                            superOnPostCreate(savedBundle);
                        }
                    }

                    if(pendingStart) {
                        pendingStart = false;
                        superOnStart();
                    }

                    superOnNewIntent(intent);
                } finally {
                    KeyManager.endKeyCheck();
                }

                return;
            }

            // The intent is held for onResume, which delivers it through superOnNewIntent once the
            // checks pass.
            pendingIntent = intent;
            super.onNewIntent(intent);
            return;
        } while(false);

    }
    @Override protected void onPause() {

        // Clearing lastActivityClass here makes the next onPostCreate treat its class as changed.
        LockSmithWrapper.updatePasswordPromptState(false);
        LockSmithWrapper.lastActivityClass = "";
        try {
            // Mirrors onResume: the superclass pause is called directly when the full resume was
            // skipped.
            if(isResumed) {
                super.onPause();
            } else {
                superOnPause();
            }
        } finally {
            KeyManager.endKeyCheck();
        }
    }
    @Override protected void onPostCreate(Bundle savedInstanceState) {
        do {
            // An invalid state still calls the superclass with null before finishing, keeping the
            // required super call.
            if(!LockSmithWrapper.secureAppsValid) {
                super.onPostCreate(null);
                super.finish();
                return;
            }

            // While mustRecreate is set, superOnCreate has not run, so only the superclass
            // post-create is used.
            if(mustRecreate) {
                super.onPostCreate(savedInstanceState);
            } else {
                superOnPostCreate(savedInstanceState);
            }

            String activityName = this.getClass().toString();
            // An empty value counts as a change. onPause clears it, so the first post-create after
            // any pause marks classChanged.
            if(LockSmithWrapper.lastActivityClass.isEmpty() || !LockSmithWrapper.lastActivityClass.equals(activityName)) {
                classChanged = true;
                LockSmithWrapper.lastActivityClass = activityName;
            }

            return;
        } while(false);

    }
    @Override protected void onPostResume() {
        if(isResumed) {
            super.onPostResume();
        } else {
            superOnPostResume();
        }
    }
    @Override protected void onRestart() {
        do {
            if(LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this)) {
                LockSmithWrapper.invokeApplicationOnCreate();
                try {
                    if(mustRecreate) {
                        mustRecreate = false;
                        if(needsLockSmithRestore) {
                            LockSmithWrapper.invokeActivityOnCreate(this, savedBundle, (PersistableBundle) persistentState);
                            LockSmithWrapper.invokeActivityOnPostCreate(this, savedBundle, (PersistableBundle) persistentState);
                        } else {
                            superOnCreate(savedBundle);
                            superOnPostCreate(savedBundle);
                        }
                    }

                    // A deferred start is followed at once by a stop, so the superclass is in the
                    // stopped state that onRestart expects.
                    if(pendingStart) {
                        pendingStart = false;
                        superOnStart();
                        superOnStop();
                    }

                    superOnRestart();
                } finally {
                    KeyManager.endKeyCheck();
                }

                return;
            }

            super.onRestart();
            return;
        } while(false);

    }
    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        superOnRestoreInstanceState(savedInstanceState);
    }
    @Override protected void onResume() {
        // The prompt state is updated only for a screen that is not finishing.
        if(!this.isFinishing()) LockSmithWrapper.updatePasswordPromptState(true);
        PowerManager powerManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        do {
            // Any failed condition skips the deferred work; the power check only adds a log line
            // when the screen is off.
            if(this.isFinishing() || !LockSmithWrapper.secureAppsValid || !KeyManager.checkKey(this)) {
                if(!powerManager.isScreenOn()) {
                    Logger.d("LockSmithWrapper", "screen off .. skip on resume");
                }

                // Records that superOnResume was skipped, so the matching pause, stop and save
                // take the plain path.
                isResumed = true;
                super.onResume();
                break;
            }

            LockSmithWrapper.invokeApplicationOnCreate();
            LockSmithWrapper.requestAppConfig(this);
            if(mustRecreate) {
                mustRecreate = false;
                if(needsLockSmithRestore) {
                    LockSmithWrapper.invokeActivityOnCreate(this, savedBundle, (PersistableBundle) persistentState);
                    LockSmithWrapper.invokeActivityOnPostCreate(this, savedBundle, (PersistableBundle) persistentState);
                } else {
                    superOnCreate(savedBundle);
                    superOnPostCreate(savedBundle);
                }
            }

            if(pendingStart) {
                pendingStart = false;
                superOnStart();
            }

            // The intent held by a failed onNewIntent is delivered here, after any deferred create
            // and start.
            if(pendingIntent != null) {
                superOnNewIntent(pendingIntent);
                pendingIntent = null;
            }

            // Cleared before superOnResume, so later callbacks know the full resume ran.
            isResumed = false;
            LockSmithWrapper.applySecureWindowFlag(this.getWindow());
            superOnResume();
        } while(false);

        // Only an activity whose post-create marked classChanged is finished here, and only when
        // both further checks also pass.
        if(classChanged && AppConfig.isCustomKeyboardDisabled() && LockSmithWrapper.hasUntrustedInputMethod(this)) {
            LockSmithWrapper.showKeyboardBlockedDialog(this);
            this.finish();
        }

    }
    @Override public void onSaveInstanceState(Bundle outState) {
        // After a skipped resume, the folder id is not written, the held bundle is dropped, and
        // the next onCreate ignores the saved state.
        if(isResumed) {
            ignoreSavedState = true;
            savedBundle = null;
            super.onSaveInstanceState(outState);
        } else {
            ignoreSavedState = false;
            superOnSaveInstanceState(outState);
        }
    }
    @Override protected void onStart() {
        do {
            // Passes true to checkKey, as onCreate does, while onNewIntent, onRestart and onResume
            // use the one-argument form.
            if(LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this, true)) {
                try {
                    pendingStart = false;
                    LockSmithWrapper.invokeApplicationOnCreate();
                    if(mustRecreate) {
                        mustRecreate = false;
                        if(needsLockSmithRestore) {
                            LockSmithWrapper.invokeActivityOnCreate(this, savedBundle, (PersistableBundle) persistentState);
                            LockSmithWrapper.invokeActivityOnPostCreate(this, savedBundle, (PersistableBundle) persistentState);
                        } else {
                            superOnCreate(savedBundle);
                            superOnPostCreate(savedBundle);
                        }
                    }

                    superOnStart();
                } finally {
                    KeyManager.endKeyCheck();
                }

                return;
            }

            // The deferred start is recorded so a later passing callback can run superOnStart.
            pendingStart = true;
            super.onStart();
            return;
        } while(false);

    }
    @Override protected void onStop() {
        LockSmithWrapper.updatePasswordPromptState(false);
        if(isResumed) {
            super.onStop();
        } else {
            superOnStop();
        }

        // Logs are flushed after every stop, whichever branch ran.
        Logger.flushLogs();
    }
    @Override protected void onTitleChanged(CharSequence title, int color) {
        do {
            // An invalid state still calls the superclass method before finishing, as onPostCreate
            // does.
            if(!LockSmithWrapper.secureAppsValid) {
                super.onTitleChanged(title, color);
                super.finish();
                return;
            }

            if(mustRecreate) {
                super.onTitleChanged(title, color);
            } else {
                superOnTitleChanged(title, color);
            }

            return;
        } while(false);

    }
    @Override public void onUserInteraction() {
        // Each interaction is reported to KeyManager before the superclass handles it.
        KeyManager.recordUserActivity();
        superOnUserInteraction();
    }
}
