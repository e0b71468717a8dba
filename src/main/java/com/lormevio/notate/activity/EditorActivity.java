/*
 * Shows one note in a rich-text editor and autosaves it on a timer that runs from resume to pause,
 * also saving on stop and before closing. Each Android lifecycle callback checks the
 * LockSmithWrapper session and key first. When the check fails, the real work is deferred through
 * pending flags and the saved bundle and replayed on a later callback; when it passes, the private
 * perform* methods run the activity's own logic. The MonitorActionFragment controls the style
 * controls, the bottom bar, undo and redo, and audio playback, and the editor fragment holds the
 * note, its attachments and saving.
 */
package com.lormevio.notate.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.valmelix.locksmith.ActivityTracker;
import com.valmelix.locksmith.AppConfig;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.locksmith.key.KeyManager;
import com.valmelix.logger.Logger;
import com.lormevio.notate.R;
import com.lormevio.notate.activity.template.BaseActivity;
import com.lormevio.notate.fragment.AutoSaveFragment;
import com.lormevio.notate.fragment.BottomBarPhoneFragment;
import com.lormevio.notate.fragment.EditorAreaFragment;
import com.lormevio.notate.fragment.EditorStyleControlsFragment;
import com.lormevio.notate.fragment.MonitorActionFragment;
import com.lormevio.notate.fragment.callback.IEditorCallBack;
import com.lormevio.notate.presentation.NotateApp;
import com.lormevio.notate.topbar.controller.SearchTopBarController;
import com.sytevel.richtexteditor.span.attachment.AudioSpan;
import com.sytevel.richtexteditor.span.attachment.AudioState;
import com.sytevel.richtexteditor.editor.CustomEditText;
import com.sytevel.richtexteditor.span.type.GestureSpan;
import com.welvotra.media.audioplayer.interfaces.ProgressUpdater;
import com.welvotra.media.audioplayer.interfaces.TimeUpdater;

import java.text.DateFormat;
import java.util.Date;

import timber.log.Timber;

/**
 * The note editor: a note's title and rich-text body with the style toolbar, the pickers, find in
 * note, undo and redo, and the attachments: pictures from the camera or the gallery, recordings
 * (a tap on one plays it) and each one's close icon. Changes are saved every half minute while the
 * editor is open, when it is left and when it goes to the background.
 */
public class EditorActivity extends BaseActivity implements IEditorCallBack {

    /**
     * Intent extras: EXTRA_NOTE_ID carries the note's id as a long, where a missing id (-1) or one
     * that openNote rejects closes the editor; EXTRA_NOTE_JUST_CREATED set to true puts focus on
     * the title.
     */
    public static final String TAG = com.valmelix.FPReflect.getSimpleName(EditorActivity.class);
    public static final String EXTRA_NOTE_ID = com.valmelix.FPReflect.getName(EditorActivity.class) + ".EXTRA_NOTE_ID";
    public static final String EXTRA_NOTE_JUST_CREATED = com.valmelix.FPReflect.getName(EditorActivity.class) + ".EXTRA_NOTE_JUST_CREATED";
    public static final String EXTRA_NOTE_NEED_LOCATION = com.valmelix.FPReflect.getName(EditorActivity.class) + ".EXTRA_NOTE_NEED_LOCATION";

    private static final String TAG_MONITOR = "fr_monitor";
    /**
     * Milliseconds: one autosave check every 30 seconds.
     */
    private static final long AUTOSAVE_INTERVAL = 30000;
    /**
     * Distinct request codes for activity results and permission requests;
     * onRequestPermissionsResult ignores codes other than the two permission ones.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_PERMISSION_CAMERA = 3;
    private static final int REQUEST_PERMISSION_RECORD_AUDIO = 4;

    /** The editor chrome's states; each name is also the action of the local broadcast that sets it. */
    public enum ToolbarState {
        STATE_KEYBOARD, STATE_TOOLBAR, STATE_NOTHING, STATE_COLOR_PICKER, STATE_FONT_PICKER,
        STATE_FONT_SIZE_PICKER, STATE_SHOW_KEYBOARD_OR_CONTROL, STATE_CHANGE_ENABLE_UNDO_REDO,
        STATE_REDACTING_TITLE, STATE_REDRAW_POPUP, STATE_SEARCHING;

        /** The state named by a broadcast's action; STATE_NOTHING for any other action. */
        public static ToolbarState parseToolbar(String action) {
            // Linear match on the constant's name, so the action "STATE_SEARCHING" yields
            // STATE_SEARCHING; an unknown or null action falls back to STATE_NOTHING, because
            // equals returns false for it.
            for (ToolbarState state : values()) {
                if (state.toString().equals(action)) {
                    return state;
                }
            }
            return STATE_NOTHING;
        }
    }

    private EditorAreaFragment mEditorFragment;
    private MonitorActionFragment mMonitorFragment;
    private AutoSaveFragment mAutoSaveFragment;
    private final Handler mAutoSaveHandler = new Handler(Looper.getMainLooper());
    /**
     * Posts itself again after every run, whether or not it saved, so the single post in
     * performResume starts a 30-second loop that lasts until performPause removes it.
     */
    private final Runnable mAutoSave = new Runnable() {
        @Override
        public void run() {
            if (mEditorFragment.isChanged()) {
                runInTheBackground(mEditorFragment.saving(), new Runnable() {
                    @Override
                    public void run() {
                        showAutoSaved();
                    }
                }, false);
            }
            mAutoSaveHandler.postDelayed(this, AUTOSAVE_INTERVAL);
        }
    };
    /**
     * Set by saveAndClose, so that performStop does not start a second background save while the
     * closing save is still running.
     */
    private boolean mLeaving;

    /**
     * State for deferred lifecycle work: an intent received before the key check passes, the
     * create and start calls still owed, the bundle and persistable to replay them with, and
     * whether the wrapper path or performCreate replays the create.
     */
    private transient android.content.Intent pendingIntent;
    /**
     * skipLifecycleCallbacks becomes true when onResume ran without a valid key; pause,
     * post-resume, save-state and stop then call only the base class, until a successful onResume
     * clears the flag.
     */
    private transient boolean skipLifecycleCallbacks, createPending, startPending, skipSavedState, hasPersistedState;
    private transient android.os.Bundle pendingBundle;
    private transient Object pendingPersistable;
    /**
     * Set in onPostCreate when this class differs from the last recorded activity class; onResume
     * runs the keyboard scan only when it is true.
     */
    private transient boolean classChanged;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        MenuItem undo = menu.findItem(R.id.mi_undo);
        MenuItem redo = menu.findItem(R.id.mi_redo);
        // phones have undo and redo in the bottom bar
        undo.setVisible(NotateApp.isTablet());
        redo.setVisible(NotateApp.isTablet());
        undo.setEnabled(false);
        redo.setEnabled(false);
        mMonitorFragment.setUndoRedoMenuItem(undo, redo);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow behaves like Back without the monitor's chance to consume it: it
                // saves when needed, then finishes.
                saveAndClose();
                return true;
            case R.id.mi_search:
                startSupportActionMode(new SearchTopBarController(this));
                return true;
            case R.id.mi_undo:
                undo();
                return true;
            case R.id.mi_redo:
                redo();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityTracker.activityOnCreateStarted(this);
        try {
            classChanged = false;
            // Without secure apps the base onCreate runs, with no saved state, before finishing.
            if (!com.valmelix.locksmith.LockSmithWrapper.ensureSecureAppsAvailable(this)) { super.onCreate(null); super.finish(); return; }

            // The key check starts a check that KeyManager.endKeyCheck closes in the finally
            // block, on every outcome of performCreate.
            if (KeyManager.checkKey(this, true)) { try {
                createPending = false;
                com.valmelix.locksmith.LockSmithWrapper.invokeApplicationOnCreate();
                // When skipSavedState is set, the saved bundle is dropped and the editor is built
                // fresh.
                performCreate(skipSavedState ? null : savedInstanceState);
                if (ActivityTracker.isOnCreateCallFromActivity(this)) { com.valmelix.locksmith.LockSmithWrapper.applySecureWindowFlag(getWindow()); }
            } finally { KeyManager.endKeyCheck(); }
            } else {
                // Remembers that create is owed, and its bundle, before the process is ended as
                // the log message says.
                createPending = true; pendingBundle = savedInstanceState;
                Logger.w("LockSmithWrapper", "SAM is not logged - killing the current process. The new process will be recreated once SAM is logged in"); android.os.Process.killProcess(android.os.Process.myPid()); }
        } finally {
            ActivityTracker.activityOnCreateFinished(this);
        }
    }

    /**
     * The real setup, reached only once the session is valid: the editor with its note, the
     * toolbar fragments and their monitor.
     */
    private void performCreate(Bundle savedInstanceState) {
        // The base onCreate is called only here, because onCreate itself defers everything until
        // the key check has passed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        mEditorFragment = (EditorAreaFragment) fragmentManager.findFragmentById(R.id.note_editor_area);
        mAutoSaveFragment = (AutoSaveFragment) fragmentManager.findFragmentById(R.id.fragment_autosave);
        EditorStyleControlsFragment controls = (EditorStyleControlsFragment) fragmentManager.findFragmentByTag(MonitorActionFragment.TAG_CONTROLS);
        BottomBarPhoneFragment bottomBar = (BottomBarPhoneFragment) fragmentManager.findFragmentByTag(MonitorActionFragment.TAG_BOTTOM_BAR);
        // A null monitor means the fragments were not restored from an earlier instance, so all
        // three are created; the monitor has no view and is added by tag only.
        mMonitorFragment = (MonitorActionFragment) fragmentManager.findFragmentByTag(TAG_MONITOR);
        if (mMonitorFragment == null) {
            controls = new EditorStyleControlsFragment();
            bottomBar = new BottomBarPhoneFragment();
            mMonitorFragment = new MonitorActionFragment();
            // commitNow attaches the monitor and the controls at once, so the setters below work
            // on added fragments; the bottom bar is added through showBottomBar.
            fragmentManager.beginTransaction()
                    .add(mMonitorFragment, TAG_MONITOR)
                    .add(R.id.controls_fragment, controls, MonitorActionFragment.TAG_CONTROLS)
                    .commitNow();
        }
        mMonitorFragment.setFragmentManager(fragmentManager);
        mMonitorFragment.setEditorFragment(mEditorFragment);
        mMonitorFragment.setControlsFragment(controls);
        mMonitorFragment.setBottomBarPhoneFragment(bottomBar);
        mMonitorFragment.initSwitchKeyboard(findViewById(R.id.btn_switch_styles),
                findViewById(R.id.btn_switch_keyboard));
        mMonitorFragment.showBottomBar(bottomBar, MonitorActionFragment.TAG_BOTTOM_BAR);
        // Runs any transaction that showBottomBar queued, so the bottom bar is in place before the
        // window listener is set up.
        fragmentManager.executePendingTransactions();
        mMonitorFragment.initShowBottomBarListener(getWindow());

        long noteId = getIntent().getLongExtra(EXTRA_NOTE_ID, -1L);
        // If the note cannot be opened, the activity finishes and returns early, so none of the
        // listeners below are installed.
        if (!mEditorFragment.openNote(noteId)) {
            Timber.tag(TAG).w("no note %d", noteId);
            finish();
            return;
        }
        mMonitorFragment.setReadOnlyMode(mEditorFragment.isReadOnly());
        // a tap on a recording plays it; its close icon takes it out, stopped
        mEditorFragment.getEditor().setOnSpanClickListener(new CustomEditText.OnSpanClickListener() {
            @Override
            public boolean onSpanClick(GestureSpan span, MotionEvent e) {
                // Returning false for other spans lets the editor handle the gesture itself.
                if (!(span instanceof AudioSpan)) {
                    return false;
                }
                AudioSpan audio = (AudioSpan) span;
                // A tap on the body plays from position 0. A tap on the close icon deletes the
                // recording only when the note is editable; in read-only mode the tap is consumed
                // and does nothing.
                if (!audio.isOnCloseIcon(e)) {
                    mMonitorFragment.showPlayAudioBar(audio, 0);
                } else if (!mEditorFragment.isReadOnly()) {
                    mMonitorFragment.deleteAudioSpan(audio);
                }
                return true;
            }
        });
        // a new note starts with its title
        if (getIntent().getBooleanExtra(EXTRA_NOTE_JUST_CREATED, false)) {
            findViewById(R.id.et_title).requestFocus();
        }
    }

    private void performResume() {
        super.onResume();
        // The first autosave check comes one interval after resume, not right away.
        mAutoSaveHandler.postDelayed(mAutoSave, AUTOSAVE_INTERVAL);
    }

    private void performPause() {
        // The timer is removed first, so no autosave runs while the activity is paused.
        mAutoSaveHandler.removeCallbacks(mAutoSave);
        hideKeyboard();
        super.onPause();
    }

    /** Going to the background saves the note, and the editor stays open. */
    private void performStop() {
        // mEditorFragment is null when performCreate never ran. mLeaving skips this save because
        // saveAndClose has already started one.
        if (!mLeaving && mEditorFragment != null && mEditorFragment.isChanged()) {
            runInTheBackground(mEditorFragment.saving(), null, false);
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The monitor gets the first chance to consume Back; only when it declines is the note
        // saved and the editor closed.
        if (mMonitorFragment != null && mMonitorFragment.onBackPressed()) {
            return;
        }
        saveAndClose();
    }

    /** Saves the note when it changed, then closes the editor. */
    private void saveAndClose() {
        mLeaving = true;
        // finish runs only after the background save completes; with no changes it runs at once.
        if (mEditorFragment.isChanged()) {
            runInTheBackground(mEditorFragment.saving(), new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, true);
        } else {
            finish();
        }
    }

    private void showAutoSaved() {
        TextView status = mAutoSaveFragment.getAutoSaveTextView();
        // With no status view, nothing is shown; otherwise the text holds the current time in the
        // default locale's time format.
        if (status != null) {
            status.setText(getString(R.string.editor_autosaved, DateFormat.getTimeInstance().format(new Date())));
        }
    }

    @Override
    public void undo() {
        mEditorFragment.undo();
    }

    @Override
    public void redo() {
        mEditorFragment.redo();
    }

    // The audio bar works through the monitor's audio controller.
    @Override
    public void moveAudioPlayTo(int progress) {
        mMonitorFragment.getAudioController().moveAudioPlayTo(progress);
    }

    @Override
    public void resetBar() {
        mMonitorFragment.resetBar();
    }

    @Override
    public void setProgressUpdater(ProgressUpdater progressUpdater) {
        mMonitorFragment.getAudioController().setProgressUpdater(progressUpdater);
    }

    @Override
    public void setPlayTimeListener(TimeUpdater timeUpdater) {
        mMonitorFragment.getAudioController().setPlayTimeListener(timeUpdater);
    }

    @Override
    public void forceAudioState(AudioSpan audioSpan, AudioState state) {
        mMonitorFragment.getAudioController().forceAudioState(audioSpan, state);
    }

    @Override
    public void inUiMode(final String text, final TextView view) {
        // Posted to the UI thread, so callers on other threads can update the view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setText(text);
            }
        });
    }

    // The bottom bar's microphone, camera and gallery (as far as the policies show them).
    @Override
    public void startRecordAudioWithRequestPermission() {
        // When the permission is missing, this only asks for it; onRequestPermissionsResult starts
        // the recording once it is granted.
        if (hasPermission(Manifest.permission.RECORD_AUDIO, REQUEST_PERMISSION_RECORD_AUDIO)) {
            startRecordAudio();
        }
    }

    @Override
    public void getImageFromCameraWithRequestPermission() {
        if (hasPermission(Manifest.permission.CAMERA, REQUEST_PERMISSION_CAMERA)) {
            getImageFromCamera();
        }
    }

    @Override
    public void getImageFromGalleryWithRequestPermission() {
        // Opening the gallery asks for no runtime permission here; the chosen image's URI comes
        // back in performActivityResult.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
    }

    /** Whether the app holds the permission; if not, it is asked for under the request code. */
    private boolean hasPermission(String permission, int requestCode) {
        // Returns false after starting the asynchronous request, so callers never continue in the
        // same call when the permission was missing.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION_CAMERA && requestCode != REQUEST_PERMISSION_RECORD_AUDIO) {
            return;
        }
        // An empty results array, as happens when the request is cancelled, counts as a denial.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
        } else if (requestCode == REQUEST_PERMISSION_CAMERA) {
            getImageFromCamera();
        } else {
            startRecordAudio();
        }
    }

    /** A new recording at the cursor, recorded at once, with the record bar. */
    private void startRecordAudio() {
        // The new recording is inserted at the cursor first, then handed to the monitor to record,
        // with 0 as the second argument.
        mMonitorFragment.startRecording(mEditorFragment.insertRecording(), 0);
    }

    /** The camera app takes a picture into a file of the note's, which comes back to the editor. */
    private void getImageFromCamera() {
        // The camera writes into the URI from newCameraPicture; the write-grant flag lets the
        // camera app write to it.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, mEditorFragment.newCameraPicture())
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * The perform* methods call the base class directly; the overrides below pick either these or
     * a plain super call, depending on the session state.
     */
    private void performAttachBaseContext(android.content.Context newBase){super.attachBaseContext(newBase);}
    /** The camera's picture, or the gallery's, goes into the note at the cursor. */
    private void performActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results insert nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // The camera wrote to the EXTRA_OUTPUT file, so no data intent is needed; the editor
            // inserts the file it prepared in getImageFromCamera.
            mEditorFragment.insertCameraPicture();
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            mEditorFragment.insertPicture(data.getData());
        }
    }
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
        // Before LockSmithWrapper.appInitialized is true, the base context is attached directly.
        if (LockSmithWrapper.appInitialized) {
            performAttachBaseContext(newBase);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // With invalid secure apps, every result is dropped, including this activity's own camera
        // and gallery results.
        if (!com.valmelix.locksmith.LockSmithWrapper.secureAppsValid) { return; }
        LockSmithWrapper.updatePasswordPromptState(true);

        // Results of the wrapper's password request: code 1 finishes the activity, the alert,
        // market and browser codes pass the result's data string to launchMdmClient and then
        // finish, and any other code does nothing.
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
            // Every other request code belongs to the editor's own camera and gallery flow.
            performActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // When create never ran, only the base onDestroy runs.
        if (!com.valmelix.locksmith.LockSmithWrapper.secureAppsValid || createPending) { super.onDestroy(); return; }
        performDestroy();
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        // Once the key check passes, any owed create and start are replayed in order before the
        // intent is delivered; otherwise the intent is kept for onResume to deliver.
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
        com.valmelix.locksmith.LockSmithWrapper.updatePasswordPromptState(false);
        // The recorded class is cleared on every pause, so the next onPostCreate in any activity
        // sees it as empty and sets classChanged.
        com.valmelix.locksmith.LockSmithWrapper.lastActivityClass = "";
        // endKeyCheck also runs here on every path, even when no check was started in this
        // callback.
        try { if (skipLifecycleCallbacks) { super.onPause(); } else { performPause(); }
        } finally { KeyManager.endKeyCheck(); }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // If SAM is not set up, invoke the base, finish and return
        if (!com.valmelix.locksmith.LockSmithWrapper.secureAppsValid) { super.onPostCreate(null); super.finish(); return; }
        // While create is still owed, only the base post-create runs.
        if (createPending) super.onPostCreate(savedInstanceState);
        else performPostCreate(savedInstanceState);

        String activityClass = this.getClass().toString();
        // Compares the full class string, so moving between different activity classes sets
        // classChanged, while a new instance of the same class after a resume does not.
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
        // Without a valid session, only the base onRestart runs and the owed calls stay pending.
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
            // The owed start is followed at once by a stop, so performRestart runs in the stopped
            // state.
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
        if (!isFinishing()) {
            com.valmelix.locksmith.LockSmithWrapper.updatePasswordPromptState(true);
        }

        // Used only to log that the screen is off when the key check fails.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // With a valid key, the owed steps replay in platform order: create and post-create,
        // start, then the held intent, then the resume itself.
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

            // Cleared before resuming, so the later pause, stop and save-state callbacks go to the
            // perform* methods again.
            skipLifecycleCallbacks = false;
            com.valmelix.locksmith.LockSmithWrapper.applySecureWindowFlag(getWindow());
            performResume();
        } else {
            if(!powerManager.isScreenOn()) { Logger.d("LockSmithWrapper", "screen off .. skip on resume"); }
            // A failed check marks the later callbacks to call only the base class until a resume
            // succeeds.
            skipLifecycleCallbacks = true;
            super.onResume();
        }

        // Scan for untrusted keyboards
        if (classChanged && AppConfig.isCustomKeyboardDisabled() == true && com.valmelix.locksmith.LockSmithWrapper.hasUntrustedInputMethod(this)) {
            com.valmelix.locksmith.LockSmithWrapper.registerReceivers(this); finish();
        }
    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        // When callbacks are skipped, the deferred bundle is cleared and skipSavedState is set, so
        // a create replayed later starts from null instead of stale state.
        if (skipLifecycleCallbacks) { skipSavedState = true; pendingBundle = null; super.onSaveInstanceState(outState); } else { skipSavedState = false; performSaveInstanceState(outState); }
    }

    @Override
    protected void onStart() {
        // The key check here closes in endKeyCheck; a failure marks start as owed for onRestart,
        // onResume or onNewIntent to replay.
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
        if (skipLifecycleCallbacks) super.onStop(); else performStop();
        // Logs are flushed after every stop, whichever branch ran.
        com.valmelix.logger.Logger.flushLogs();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // With invalid secure apps, the title change still reaches the base class, and then the
        // activity finishes.
        if (!com.valmelix.locksmith.LockSmithWrapper.secureAppsValid) { super.onTitleChanged(title, color); super.finish(); } else if (createPending) super.onTitleChanged(title, color); else performTitleChanged(title, color);
    }

    @Override
    public void onUserInteraction() {
        // Reset the idle timer
        KeyManager.recordUserActivity(); performUserInteraction();
    }
}
