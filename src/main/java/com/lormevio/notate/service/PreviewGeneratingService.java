/*
 * Generates and clears note preview images in response to service intents, with each lifecycle
 * callback gated by LockSmithWrapper. startPreviewsGeneration and startClearPreviews send one of
 * two actions. onHandleIntent then runs either getPreviews or resetAllPreviews. getPreviews walks
 * the notes needing an update, renders each ready note with the Previewer and stores it through
 * savePreview. resetAllPreviews clears stored previews and queues a generation pass. onCreate
 * builds the Previewer only when secure apps are valid and a key exists; without a key, onStart
 * and onStartCommand broadcast a login request and stop the service.
 */
package com.lormevio.notate.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;

import com.valmelix.FPIntent;
import com.valmelix.FPReflect;
import com.valmelix.locksmith.LockSmithNames;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.AccountAuthenticatorHelper;
import com.valmelix.transformer.wrapper.AppStorage;
import com.valmelix.transformer.wrapper.FileRef;
import com.fenrobex.ews.attachments.AttachmentFileProvider;
import com.lormevio.notate.Previewer;
import com.lormevio.notate.model.NBNote;
import com.lormevio.notate.model.NBNotePreview;
import com.lormevio.notate.util.FileUtil;

import java.util.Date;

import timber.log.Timber;

public class PreviewGeneratingService extends PreviewGeneratingServiceKt {
    private static final String NAME = "preview_generating_service";
    private static final String ACTION_CLEAR_PREVIEWS = "com.sharefsystems.lormevio.notate.ACTION_CLEAR_PREVIEWS";
    private static final String ACTION_GENERATE_PREVIEWS = "com.sharefsystems.lormevio.notate.ACTION_PREVIEWS";
    private static final String TAG = FPReflect.getSimpleName(PreviewGeneratingService.class);

    /**
     * Created the first time onBind sees an AccountAuthenticator action, then reused for later
     * binds.
     */
    private transient AccountAuthenticatorHelper.ProxyBinder mAuthenticatorBinder;
    /**
     * Set only by initPreviewer, which runs from onCreate after its checks pass; getPreviews
     * relies on it.
     */
    private Previewer mPreviewer;

    public PreviewGeneratingService() {
        super(NAME);
    }

    private void initPreviewer() {
        // Runs the parent onCreate here, because this class's onCreate override does the key
        // checks and then calls this method instead of super.
        super.onCreate();

        mPreviewer = new Previewer(AppStorage.from(this),
                getAttachmentsRepository(),
                getFileSystemRepository()
        );
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = FPIntent.getAction(intent);

        // A missing action ends handling without work.
        if (action == null) {
            return;
        }

        // The two checks are separate ifs, but the action constants differ, so at most one branch
        // runs.
        if (action.equals(ACTION_GENERATE_PREVIEWS)) {
            getPreviews();
        }

        if (action.equals(ACTION_CLEAR_PREVIEWS)) {
            resetAllPreviews();
        }
    }

    private void resetAllPreviews() {
        try {
            // Clears stored previews, then queues a generate action on this same service; any
            // Throwable in either step is logged rather than rethrown.
            getNotesRepository().clearNotesPreviews();
            startPreviewsGeneration(this);
        } catch (Throwable e) {
            Timber.e(e, "resetAllPreviews() -> error");
        }
    }

    private void getPreviews() {
        Cursor cursor = getNotesRepository().getNotesForPreviewUpdate();

        // The repository may return no cursor, in which case there is nothing to do.
        if (cursor == null) {
            return;
        }

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Reads the note id from the "note_note_id" column on each row, then reloads the
                // full note by that id.
                int idColumnIndex = cursor.getColumnIndex("note_note_id");
                long noteId = cursor.getLong(idColumnIndex);
                NBNote note = getNotesRepository().getNoteById(noteId);

                // Notes that are not found, or that the sync manager does not report as ready, are
                // skipped, and the cursor still advances.
                if (note != null && getSyncManager().isPreviewReady(note)) {
                    try {
                        Bitmap imageBitmap = mPreviewer.generatePreviewForNote(note);
                        savePreview(imageBitmap, note);
                    } catch (Exception ex) {
                        // A failure on one note is logged and the loop moves on to the next row.
                        Timber.wtf(ex, "Can't generate preview for note:%s", note);
                    }
                }

                cursor.moveToNext();
            }
        } catch (Exception ex) {
            // An exception outside the per-note block ends the loop and is logged at verbose
            // level; finally closes the cursor in every case.
            Timber.tag(TAG).v(ex);
        }
        finally {
            cursor.close();
        }
    }

    private void savePreview(Bitmap imageBitmap, NBNote note) {
        // The target file comes from the note id, so repeated saves for one note write the same
        // file.
        FileRef photoFile = AttachmentFileProvider.getFileForPreview(getFileSystemRepository(), note.getId());
        boolean saved = FileUtil.saveImage(getFileSystemRepository(), imageBitmap, photoFile);
        // The bitmap is recycled whether or not the save worked, so it must not be used after this
        // call.
        imageBitmap.recycle();

        // Only a successful save touches the stored preview record; on failure the old record
        // stays as it was.
        if (saved) {
            Date noteProc = note.getLastModifiedDate();
            NBNotePreview previewModel = note.getPreview();
            if (previewModel == null) {
                // a note's first preview
                previewModel = new NBNotePreview(0);
                previewModel.setNoteId(note.getId());
            }
            // The created date takes the note's last-modified date, not the current time.
            previewModel.setCreatedDate(noteProc);
            // Stores the prefix plus the absolute path, the form NotateImageDownloader recognises
            // and strips back to a file path.
            previewModel.setPreviewPath(NotateImageDownloader.PREVIEWS + photoFile.getAbsolutePath());
            getNotesRepository().updatePreview(previewModel);
        }
    }

    public static void startPreviewsGeneration(Context context) {
        // A null context is ignored; otherwise an explicit intent with the generate action is sent
        // to this service.
        if (context == null) {
            return;
        }

        FPIntent intent = new FPIntent(context, PreviewGeneratingService.class);
        FPIntent.setAction(intent, ACTION_GENERATE_PREVIEWS);
        FPIntent.startService(context, intent);
    }

    public static void startClearPreviews(Context context) {
        // A null context is ignored; otherwise an explicit intent with the clear action is sent to
        // this service.
        if (context == null) {
            return;
        }

        FPIntent intent = new FPIntent(context, PreviewGeneratingService.class);
        FPIntent.setAction(intent, ACTION_CLEAR_PREVIEWS);
        FPIntent.startService(context, intent);
    }

    private IBinder handleBind(Intent intent) {
        // Returns no binder, so with a key and secureAppsValid, onBind gives null to plain binds
        // and leaves the authenticator proxy without a delegate.
        return null;
    }

    private void handleStart(Intent intent, int startId) {
        // Runs only after onStart's key check passes.
        super.onStart(intent, startId);
    }

    private int handleStartCommand(Intent intent, int flags, int startId) {
        // Runs only after onStartCommand's key check passes; its return value is passed back
        // unchanged.
        return super.onStartCommand(intent, flags, startId);
    }

    // Without a valid key only the authenticator binder or a dummy binder is handed out.
    @Override
    public IBinder onBind(Intent intent) {
        boolean isAuthenticator;
        // Detects the authenticator action and creates the proxy binder before the key check, so
        // the proxy can be returned on every path.
        if (intent != null && "android.accounts.AccountAuthenticator".equals(intent.getAction())) {
            isAuthenticator = true;
            if (mAuthenticatorBinder == null) {
                mAuthenticatorBinder = new AccountAuthenticatorHelper.ProxyBinder(this, intent);
            }
        } else {
            isAuthenticator = false;
        }

        // Without a key a login request is broadcast; authenticator binds get the proxy, and any
        // other bind stops the service and falls through to the code below.
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key AbstractFPService.onBind(): " + getClass().getSimpleName());
            Intent loginIntent = new Intent(LockSmithNames.getPrefix() + "request_login");
            ((android.app.Service) (Object) this).sendBroadcast(loginIntent);
            if (isAuthenticator) {
                return mAuthenticatorBinder;
            }
            ((android.app.Service) (Object) this).stopSelf();
        } else if (LockSmithWrapper.secureAppsValid) {
            // When the bound object is a Binder it becomes the proxy's delegate; a non-null object
            // that is not a Binder is only logged.
            IBinder binder = handleBind(intent);
            if (isAuthenticator) {
                if (binder instanceof Binder) {
                    mAuthenticatorBinder.setDelegate((Binder) binder);
                } else if (binder != null) {
                    Logger.d("LockSmithWrapper", "onBind returned non-Binder!");
                }
                return mAuthenticatorBinder;
            }
            return binder;
        }

        // Reached without a key, or with a key while LockSmithWrapper.secureAppsValid is false.
        if (isAuthenticator) {
            // On this path authenticator binds still get the proxy binder.
            return mAuthenticatorBinder;
        }

        // Sync adapter binds get a placeholder sync binder, and the process is set to be killed
        // after 3000 ms; any other bind gets null, with a 1000 ms delay.
        if (intent != null && "android.content.SyncAdapter".equals(intent.getAction())) {
            Logger.w("LockSmithWrapper", "SyncService: onBind called without key, returning dummy binder");
            LockSmithWrapper.killProcessAfterDelay(3000L);
            return new LockSmithWrapper.FPThreadedSyncAdapter(this).getSyncAdapterBinder();
        }

        Logger.w("LockSmithWrapper", "onBind called without key, returning null binder");
        LockSmithWrapper.killProcessAfterDelay(1000L);
        return null;
    }

    @Override
    public void onCreate() {
        // With secureAppsValid false, onCreate returns before building the Previewer.
        if (!LockSmithWrapper.secureAppsValid) {
            return;
        }

        // Without a key the service asks for login and stops itself instead of starting up.
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key AbstractFPService.onCreate(): " + getClass().getSimpleName());
            Intent loginIntent = new Intent(LockSmithNames.getPrefix() + "request_login");
            ((android.app.Service) (Object) this).sendBroadcast(loginIntent);
            ((android.app.Service) (Object) this).stopSelf();
            return;
        }

        // The application onCreate hook runs before and after Logger.init, and initPreviewer comes
        // last, so the Previewer exists before any intent is delivered.
        LockSmithWrapper.invokeApplicationOnCreate();
        Logger.init(true, LockSmithWrapper.appContext);
        LockSmithWrapper.invokeApplicationOnCreate();
        initPreviewer();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key AbstractFPService.onStart(): " + getClass().getSimpleName());
            Intent loginIntent = new Intent(LockSmithNames.getPrefix() + "request_login");
            ((android.app.Service) (Object) this).sendBroadcast(loginIntent);
            ((android.app.Service) (Object) this).stopSelf();
            return;
        }

        handleStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a key the service asks for login and requests its own stop, but still returns
        // START_STICKY.
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key AbstractFPService.onStartCommand(): " + getClass().getSimpleName());
            Intent loginIntent = new Intent(LockSmithNames.getPrefix() + "request_login");
            ((android.app.Service) (Object) this).sendBroadcast(loginIntent);
            ((android.app.Service) (Object) this).stopSelf();
            return START_STICKY;
        }

        return handleStartCommand(intent, flags, startId);
    }
}
