/*
 * Hosts the folder list screen. A ViewPager of folder fragments, with an optional tab strip, keeps
 * its selected page in mFoldersFragment, which answers folder, menu and back queries; activated
 * folders open the notes or tasks screen. Each platform lifecycle callback is wrapped by a gate:
 * while LockSmithWrapper reports secure apps invalid or KeyManager.checkKey fails, the callback
 * mostly falls back to its plain super call and records a missed create or start in createPending
 * or startPending. The first later onStart, onRestart, onResume or onNewIntent that passes the
 * check replays the deferred initLayout/baseOnPostCreate and then baseOnStart before running its
 * own base handler, so app setup keeps create-then-start order.
 */
package com.lormevio.notate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.viewpager.widget.ViewPager;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.ActivityTracker;
import com.valmelix.locksmith.AppConfig;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.locksmith.key.KeyManager;
import com.valmelix.logger.Logger;
import com.google.android.material.tabs.TabLayout;
import com.cyneren.framework.utils.ViewHelper;
import com.lormevio.notate.R;
import com.lormevio.notate.adapter.AppTabsPagerAdapter;
import com.lormevio.notate.app.dialog.ProgressDialogFragment;
import com.lormevio.notate.fragment.NotesFragment;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.UniId;
import com.lormevio.notate.presentation.NotateApp;
import com.lormevio.notate.presentation.screen.folder_list.NotesFoldersFragment;
import com.lormevio.notate.util.LambdaUtils;

import kotlin.Unit;

public class FoldersActivity extends CommonFileManagerActivity implements NotesFragment.Callbacks, NotesFoldersFragment.Callbacks, SettingsCommandCallback {

    /**
     * Set by onSupportActionModeStarted and cleared by onSupportActionModeFinished, so a page
     * switch can close whatever action mode the previous page opened; null when none is shown.
     */
    private ActionMode currentActionMode;

    private TabLayout tablayout;
    private AppTabsPagerAdapter tabsAdapter;

    private ViewPager pager;

    /*
        Make the low level Activity calls call into the base implementation
        in case of linkage via the LockSmith.
    */

    private void baseAttachBaseContext(Context newBase) { super.attachBaseContext(newBase); }
    private void baseOnActivityResult(int requestCode, int resultCode, android.content.Intent data) { super.onActivityResult(requestCode, resultCode, data); }
    private void baseOnDestroy() { super.onDestroy(); }
    private void baseOnNewIntent(android.content.Intent intent) { super.onNewIntent(intent); }
    private void baseOnPause() { super.onPause(); }
    private void baseOnPostCreate(android.os.Bundle savedInstanceState) { super.onPostCreate(savedInstanceState); }
    private void baseOnPostResume() { super.onPostResume(); }
    private void baseOnRestart() { super.onRestart(); }
    private void baseOnRestoreInstanceState(android.os.Bundle savedInstanceState) { super.onRestoreInstanceState(savedInstanceState); }
    private void baseResume() { super.onResume(); }
    private void baseOnSaveInstanceState(android.os.Bundle outState) { }
    /**
     * Every start, direct or replayed, re-checks the redirect to the Exchange setup.
     */
    private void baseOnStart() { super.onStart(); redirectIfNoAccount(); }
    private void baseOnStop() { super.onStop(); }
    private void baseOnTitleChanged(CharSequence title, int color) { super.onTitleChanged(title, color); }
    private void baseOnUserInteraction() { super.onUserInteraction(); }

    /**
     * Does the real create work. super.onCreate must come before setContentView, and the views
     * must be bound before setupTabs, which uses pager and tablayout. onCreate calls it directly
     * when the key check passes; otherwise the first later callback that passes the check calls it
     * with the stashed savedState.
     */
    private void initLayout(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_folders);

        pager = findViewById(R.id.pager);
        tablayout = findViewById(R.id.tablayout);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        setupTabs();
    }

    private void setupTabs() {
        tabsAdapter = new AppTabsPagerAdapter(getSupportFragmentManager(), this, getPolicyRepository());

        pager.setAdapter(tabsAdapter);
        tablayout.setupWithViewPager(pager);
        // On every page change the cached fragment of the new page becomes mFoldersFragment, so
        // later menu, back and folder-id calls go to the visible tab; its checked state and the
        // toolbar are refreshed to match.
        pager.addOnPageChangeListener(LambdaUtils.onPageSelected(position -> {
            mFoldersFragment = tabsAdapter.getCachedPage(position, pager);
            mFoldersFragment.updateChecked();
            updateToolbarsItems(mFoldersFragment);
            // An action mode started on the old page would otherwise stay open over a fragment
            // that no longer owns it.
            if (currentActionMode != null) currentActionMode.finish();
            // LambdaUtils takes a Kotlin function, so the lambda has to return Unit.
            return Unit.INSTANCE;
        }));

        // ViewPager reports no selection for the first page, so page 0 is taken as the current
        // fragment by hand.
        mFoldersFragment = tabsAdapter.getCachedPage(0, pager);
        // The tab strip is hidden when the adapter does not allow tasks.
        ViewHelper.showIf(tablayout, tabsAdapter.isAllowTasks());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu is inflated before super runs, so any items the base class adds come after
        // these; returning true shows the menu whatever super returns.
        getMenuInflater().inflate(R.menu.menu_folders, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    private void redirectIfNoAccount() {
        // Runs on every base start, so the menu, including the sync item, is rebuilt even when an
        // account exists.
        invalidateOptionsMenu();

        if (getFmController().getCurrentEWSNotebook() == null) {
            // The tablet's settings open on their Exchange page while there is no account.
            Intent intent = new FPIntent(this, NotateApp.isTablet() ? SettingsTabletActivity.class : SettingsDetailsActivity.class);

            Bundle bundle = new Bundle();
            // Stored as a long, so the settings screen has to read it with getLong.
            bundle.putLong("position", 1);

            intent.putExtras(bundle);
            LockSmithWrapper.startActivityHooked(this, intent);
            // Closing this screen after the hand-off keeps an account-less folder list out of the
            // back stack.
            finish();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateSyncMenuItem();

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Edit is not consumed here: after switching the fragment into edit state it still falls
        // through to super.
        if (itemId == R.id.mi_edit) {
            mFoldersFragment.setEditState(true);
        } else if (itemId == R.id.mi_user_guide) {
            openUserGuide();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected UniId getCurrentFolderId() {
        return mFoldersFragment.getCurrentFolderId();
    }

    @Override
    public void onEmptyTrash() {
        // Any call fails at once; this screen never empties trash.
        throw new UnsupportedOperationException("Can't empty trash on FoldersActivity");
    }

    @Override
    public void onBackPressed() {
        // The current fragment handles back first, for example to leave edit state; the activity
        // closes only when the fragment declines.
        if (mFoldersFragment.onBackProcessed()) return;

        super.onBackPressed();
    }

    public FolderClass getCurrentFolderClass() {
        // Any page that is not a NotesFoldersFragment counts as a task folder.
        return mFoldersFragment instanceof NotesFoldersFragment ? FolderClass.StickyNote : FolderClass.Task;
    }

    @Override
    public void onItemActivated(UniId uniId) {
        // The class comes from the controller, not from the current tab, so an id from either page
        // opens the right screen.
        FolderClass fc = getFmController().resolveFolderClass(uniId);

        switch (fc) {
            case StickyNote: {
                FPIntent intent = new FPIntent(this, NotesActivity.class);
                FPIntent.putExtra(intent, NotesFoldersFragment.EXTRA_COMPLEX_FOLDER_ID, uniId);
                LockSmithWrapper.startActivityHooked(this, intent);
                break;
            }
            case Task: {
                FPIntent intent = new FPIntent(this, TasksActivity.class);
                FPIntent.putExtra(intent, NotesFoldersFragment.EXTRA_COMPLEX_FOLDER_ID, uniId);
                LockSmithWrapper.startActivityHooked(this, intent);
                break;
            }
            // Folder classes other than StickyNote and Task open nothing.
            default:
                break;
        }
    }

    @Override
    public void onNotesListUpdated(boolean listEmpty) {
        if (listEmpty) {
            disableEmptyTrashMenuItem();
        } else {
            enableEmptyTrashMenuItem();
        }
    }

    @Override
    public void onFolderShouldBeSelected(UniId folderId) {
        mFoldersFragment.setActionFolderSelected(folderId);
    }

    @Override
    public UniId getDefaultFolder() {
        return mFoldersFragment.getCurrentFolderId();
    }

    @Override
    public void hideProgress() {
        // Uses the same "progress" tag as showProgress; if no dialog is shown, the lookup returns
        // null and nothing happens.
        ProgressDialogFragment fragment = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("progress");
        if (fragment != null)
            fragment.dismiss();
    }

    @Override
    public void showProgress() {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        // Not cancelable, so only hideProgress removes it.
        fragment.setCancelable(false);
        fragment.show(getSupportFragmentManager(), "progress");
    }

    @Override
    public void onFolderShared(long parentFolderId) {
        // A shared folder is opened as if the user had activated its parent, found by converting
        // the server id into a UniId.
        onItemActivated(UniId.Companion.fromServerId(parentFolderId));
    }

    @Override
    public void onSupportActionModeFinished(@NonNull androidx.appcompat.view.ActionMode mode) {
        currentActionMode = null;
        super.onSupportActionModeFinished(mode);
    }

    @Override
    public void onSupportActionModeStarted(@NonNull androidx.appcompat.view.ActionMode mode) {
        currentActionMode = mode;
        super.onSupportActionModeStarted(mode);
    }

    public void updateToolbarsItems(IFoldersFragment fragment) {
        updateSyncMenuItem();
    }

    @Override
    public void onSettingsCommand() {
        getIntentUtil().openGeneralSettings(this);
    }

    //region ===================LockSmithWrapper=========================
    private transient boolean inForeground;
    private transient Intent pendingIntent;

    private transient Bundle savedState;
    private transient Object savedPersistentState;
    private transient boolean restoreFlag;

    // Status flags
    private transient boolean createPending;
    private transient boolean startPending;
    private transient boolean stateSaved;
    private transient boolean sessionChanged;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Both branches end in super.attachBaseContext; appInitialized only decides whether the
        // call goes through the base helper.
        if (LockSmithWrapper.appInitialized) {
            baseAttachBaseContext(newBase);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While secure apps are invalid, every result is dropped, even for requests this activity
        // made itself.
        if (!LockSmithWrapper.secureAppsValid) return;
        LockSmithWrapper.updatePasswordPromptState(true);
        // For the password request, result 1 and the three MDM codes close the activity; the MDM
        // codes first hand the result's data string to launchMdmClient. Other password results are
        // ignored, and results for any other request reach the normal handler.
        if (requestCode == LockSmithWrapper.PASSWORD_REQUEST_CODE) {
            if (resultCode == 1) {
                super.finish();
            } else if (resultCode == LockSmithWrapper.RESULT_CODE_ALERT || resultCode == LockSmithWrapper.RESULT_CODE_MARKET || resultCode == LockSmithWrapper.RESULT_CODE_BROWSER) {
                LockSmithWrapper.launchMdmClient(LockSmithWrapper.appContext, data.getDataString(), resultCode);
                super.finish();
            }
        } else {
            baseOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState)
    {
        // The tracker is bracketed in try/finally, so the end of create is reported even on early
        // return or exception.
        ActivityTracker.activityOnCreateStarted(this);
        try {
            sessionChanged = false;
            if (!LockSmithWrapper.ensureSecureAppsAvailable(this)) {
                // The platform requires super.onCreate before finish, so it runs with no saved
                // state just to allow the shutdown.
                super.onCreate(null);
                super.finish();
                return;
            }
            if (KeyManager.checkKey(this, true)) {
                try {
                    createPending = false;
                    LockSmithWrapper.invokeApplicationOnCreate();
                    // If state was saved earlier on the plain path, the bundle is not replayed
                    // into the layout.
                    initLayout(stateSaved ? null : savedInstanceState);
                    // The secure window flag is only applied when the tracker says this onCreate
                    // came from the activity itself.
                    if (ActivityTracker.isOnCreateCallFromActivity(this)) LockSmithWrapper.applySecureWindowFlag(this.getWindow());
                } finally {
                    KeyManager.endKeyCheck();
                }
            } else {
                // The pending flag and bundle are recorded before the process is killed; the code
                // relies on a later gated callback replaying them.
                createPending = true;
                savedState = savedInstanceState;
                Logger.w("LockSmithWrapper", "SAM is not logged - killing the current process. The new process will be recreated once SAM is logged in");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } finally {
            ActivityTracker.activityOnCreateFinished(this);
        }
    }

    @Override
    protected void onDestroy() {
        // When create was never completed, there is no app state to tear down, so only the
        // platform destroy runs.
        if (!LockSmithWrapper.secureAppsValid || createPending) {
            super.onDestroy();
            return;
        }
        baseOnDestroy();
    }

    @Override
    protected void onNewIntent(android.content.Intent intent)
    {
        if (!LockSmithWrapper.secureAppsValid || !KeyManager.checkKey(this)) {
            // The intent is held until a resume passes the gate, because the activity's fragments
            // may not exist yet.
            pendingIntent = intent;
            super.onNewIntent(intent);
        } else {
            try {
                pendingIntent = null;
                LockSmithWrapper.invokeApplicationOnCreate();
                // Deferred create and then deferred start are replayed before the intent is
                // delivered, so the intent always meets a built layout.
                if (createPending) {
                    createPending = false;
                    if (restoreFlag) {
                        LockSmithWrapper.invokeActivityOnCreate(this, savedState, (android.os.PersistableBundle)savedPersistentState);
                        LockSmithWrapper.invokeActivityOnPostCreate(this, savedState, (android.os.PersistableBundle)savedPersistentState);
                    } else {
                        initLayout(savedState);
                        baseOnPostCreate(savedState);
                    }
                }
                if (startPending) {
                    startPending = false;
                    this.baseOnStart();
                }
                baseOnNewIntent(intent);
            } finally {
                KeyManager.endKeyCheck();
            }
        }
    }

    @Override
    protected void onPause()
    {
        // Clearing lastActivityClass makes the next onPostCreate of any activity count as a
        // session change.
        LockSmithWrapper.updatePasswordPromptState(false);
        LockSmithWrapper.lastActivityClass = "";
        try {
            // inForeground is true only when the last resume took the plain path, so pause follows
            // the same path as that resume.
            if (inForeground) super.onPause(); else baseOnPause();
        } finally {
            KeyManager.endKeyCheck();
        }
    }

    @Override
    protected void onPostCreate(android.os.Bundle savedInstanceState)
    {
        if (!LockSmithWrapper.secureAppsValid) {
            // super.onPostCreate runs before finish, as in onCreate, so the platform's required
            // call is not skipped.
            super.onPostCreate(null);
            super.finish();
            return;
        }
        // If create is still pending, the layout was never built, so only the platform part runs.
        if (createPending) {
            super.onPostCreate(savedInstanceState);
        } else {
            baseOnPostCreate(savedInstanceState);
        }
        String currActivity = this.getClass().toString();
        // sessionChanged marks a new activity class in front; onResume reads it for the keyboard
        // check.
        if (LockSmithWrapper.lastActivityClass.isEmpty() || !LockSmithWrapper.lastActivityClass.equals(currActivity)) {
            sessionChanged = true;
            LockSmithWrapper.lastActivityClass = currActivity;
        }
    }

    @Override
    protected void onPostResume()
    {
        // Chooses the path the same way as onPause.
        if (inForeground) super.onPostResume(); else baseOnPostResume();
    }

    @Override
    protected void onRestart()
    {
        if (!LockSmithWrapper.secureAppsValid || !KeyManager.checkKey(this)) {
            super.onRestart();
        } else {
            LockSmithWrapper.invokeApplicationOnCreate();
            try {
                if (createPending) {
                    createPending = false;
                    if (restoreFlag) {
                        LockSmithWrapper.invokeActivityOnCreate(this, savedState, (android.os.PersistableBundle)savedPersistentState);
                        LockSmithWrapper.invokeActivityOnPostCreate(this, savedState, (android.os.PersistableBundle)savedPersistentState);
                    } else {
                        initLayout(savedState);
                        baseOnPostCreate(savedState);
                    }
                }
                // Here the activity is restarting after a stop, so a start that was skipped is
                // replayed and closed with baseOnStop. This keeps start and stop paired before
                // baseOnRestart.
                if (startPending) {
                    startPending = false;
                    baseOnStart();
                    baseOnStop();
                }
                baseOnRestart();
            } finally {
                KeyManager.endKeyCheck();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(android.os.Bundle savedInstanceState) { baseOnRestoreInstanceState(savedInstanceState); }

    @Override
    protected void onResume()
    {
        // A finishing activity does not mark the password prompt as active.
        if (!this.isFinishing()) LockSmithWrapper.updatePasswordPromptState(true);

        android.os.PowerManager prMgr = (android.os.PowerManager)this.getSystemService(android.content.Context.POWER_SERVICE);

        if (this.isFinishing() || !LockSmithWrapper.secureAppsValid || !KeyManager.checkKey(this)) {
            // Screen state is only logged; the plain resume runs either way.
            if (!prMgr.isScreenOn()) {
                Logger.d("LockSmithWrapper", "screen off .. skip on resume");
            }
            // Records that this resume skipped app setup; onPause, onPostResume, onStop and
            // onSaveInstanceState read this flag.
            inForeground = true;
            super.onResume();
        } else {
            LockSmithWrapper.invokeApplicationOnCreate();
            // App config is requested on every resume that passes the gate, before any deferred
            // work is replayed.
            LockSmithWrapper.requestAppConfig(this);
            if (createPending) {
                createPending = false;
                if (restoreFlag) {
                    LockSmithWrapper.invokeActivityOnCreate(this, savedState, (android.os.PersistableBundle)savedPersistentState);
                    LockSmithWrapper.invokeActivityOnPostCreate(this, savedState, (android.os.PersistableBundle)savedPersistentState);
                } else {
                    initLayout(savedState);
                    baseOnPostCreate(savedState);
                }
            }
            if (startPending) {
                startPending = false;
                baseOnStart();
            }

            // The field is cleared before delivery, so the held intent is delivered only once.
            if (pendingIntent != null) { Intent deferred = pendingIntent; pendingIntent = null; baseOnNewIntent(deferred); }
            inForeground = false;
            LockSmithWrapper.applySecureWindowFlag(getWindow());
            baseResume();
        }
        // Runs after either path. A new activity class combined with a disallowed custom keyboard
        // closes the screen once the blocked-keyboard dialog is shown.
        if (sessionChanged && AppConfig.isCustomKeyboardDisabled() && LockSmithWrapper.hasUntrustedInputMethod(this)) {
            LockSmithWrapper.showKeyboardBlockedDialog(this);
            this.finish();
        }
    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState)
    {
        // On the gated path stateSaved stays false; on the plain path savedState is dropped and
        // stateSaved tells a later onCreate to ignore its bundle.
        if (!inForeground) {
            stateSaved = false;
            baseOnSaveInstanceState(outState);
        } else {
            stateSaved = true;
            savedState = null;
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart()
    {
        // The key check runs with the same second argument as in onCreate; on failure the start is
        // only marked pending and replayed by a later gated callback.
        if (!LockSmithWrapper.secureAppsValid || !KeyManager.checkKey(this, true)) {
            startPending = true;
            super.onStart();
        } else {
            try {
                startPending = false;
                LockSmithWrapper.invokeApplicationOnCreate();
                if (createPending) {
                    createPending = false;
                    if (restoreFlag) {
                        LockSmithWrapper.invokeActivityOnCreate(this, savedState, (android.os.PersistableBundle)savedPersistentState);
                        LockSmithWrapper.invokeActivityOnPostCreate(this, savedState, (android.os.PersistableBundle)savedPersistentState);
                    } else {
                        initLayout(savedState);
                        baseOnPostCreate(savedState);
                    }
                }
                // baseOnStart also runs redirectIfNoAccount, so the account check happens only
                // once the gate passes.
                baseOnStart();
            } finally {
                KeyManager.endKeyCheck();
            }
        }
    }

    @Override
    protected void onStop()
    {
        // The prompt state is cleared before stopping, as in onPause.
        LockSmithWrapper.updatePasswordPromptState(false);
        if (inForeground) {
            super.onStop();
        } else {
            baseOnStop();
        }
        // Logs are flushed on every stop, whichever path ran.
        Logger.flushLogs();
    }


    @Override
    protected void onTitleChanged(CharSequence title, int color)
    {
        // Same order as onPostCreate: the platform call runs before finish.
        if (!LockSmithWrapper.secureAppsValid) {
            super.onTitleChanged(title, color);
            super.finish();
            return;
        }
        if (createPending) {
            super.onTitleChanged(title, color);
        } else {
            baseOnTitleChanged(title, color);
        }
    }

    @Override
    public void onUserInteraction() {
        // User activity is recorded with KeyManager before normal handling on every touch or key
        // event.
        KeyManager.recordUserActivity();
        baseOnUserInteraction();
    }
    //endregion


    @Override
    public void onNotesEditMode(boolean entered) { }

    /**
     * Edit-mode changes, folder deletion, load completion and refresh requests from the fragments
     * are accepted and ignored on this screen.
     */
    @Override public void onFoldersEditMode(boolean entered) { }

    @Override
    public void onFolderDeleted(long serverId) {
    }

    @Override
    public void onLoadFinished() {}

    @Override
    public void refreshList() {}
}
