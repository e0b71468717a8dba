/*
 * Runs sync commands delivered as intents. onHandleIntent reads the action, looks up the notebook
 * account from the intent's id, checks the licence and hands off to the subclass's sync,
 * clearLocked, syncFolder or syncItem. A ServerException is caught once at the end: the account is
 * marked failed, and for folder and item commands the folder or item is marked failed too, then
 * one callback chosen by the exception type is sent. The lifecycle overrides gate onCreate,
 * onStart, onStartCommand and onBind on LockSmithWrapper holding a valid key. Without one they
 * broadcast a login request and stop the service; otherwise they reach the superclass through
 * small private helpers.
 */
package com.lormevio.notate.service.sync;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.LockSmithNames;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.AccountAuthenticatorHelper;
import com.lormevio.notate.model.ExchangeSyncStatus;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.NBFolder;
import com.lormevio.notate.model.NBNotebook;
import com.lormevio.notate.model.NBNotebookItem;
import com.lormevio.notate.service.ews.SyncCallbackReceiver;
import com.lormevio.notate.service.sync.e.ServerAuthException;
import com.lormevio.notate.service.sync.e.ServerEmailException;
import com.lormevio.notate.service.sync.e.ServerException;
import com.lormevio.notate.service.sync.e.ServerFolderUploadException;
import com.lormevio.notate.service.sync.e.ServerLicenseExpiredException;

import timber.log.Timber;

public abstract class BaseSyncService extends SyncService {

    /**
     * Prefix, with leading tabs, put in front of every Timber message in onHandleIntent.
     */
    private static final String PREFIX = "\t\t\tSYNC";

    public BaseSyncService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A disabled service drops the intent before startTime is taken, so getSyncItems is
        // neither prepared nor awaited and no timing is logged.
        if (!isEnabled()) {
            return;
        }

        long startTime = System.currentTimeMillis();

        // prepare is paired with the await after the try block; the early returns in the folder
        // and item branches leave before that await runs.
        getSyncItems().prepare();

        String action = FPIntent.getAction(intent);
        // Declared outside the try so the catch can mark this account failed; it stays null if no
        // lookup ran or the lookup found nothing, and then only the auth callback can fire.
        NBNotebook exAccount = null;
        try {
            if (SyncCommand.ACTION_SYNC.equals(action)) {
                Timber.d(PREFIX + "onHandleIntent(ACTION_SYNC)");

                // With no extra, -1 is passed to the repository lookup.
                long serverID = intent.getLongExtra(SyncCommand.SYNC_SERVER_ID, -1);
                exAccount = getExchangeAccountRepository().getNotebookById(serverID);

                // The licence is checked after the lookup, so an expired licence still leaves an
                // account for the catch to mark SYNC_FAILED.
                validateLicense();
                sync(serverID, exAccount);

            } else if (SyncCommand.ACTION_CLEAR_LOCKED.equals(action)) {
                Timber.d(PREFIX + "onHandleIntent(ACTION_CLEAR_LOCKED)");
                long serverID = intent.getLongExtra(SyncCommand.SYNC_SERVER_ID, -1);

                // Here the licence is checked before the lookup, so an expired licence leaves
                // exAccount null and the catch updates no account status.
                validateLicense();
                exAccount = getExchangeAccountRepository().getNotebookById(serverID);
                clearLocked(exAccount);
            } else if (SyncCommand.ACTION_SYNC_ALL.equals(action)) {
                // ACTION_SYNC_ALL only logs; no sync work runs for it here.
                Timber.d(PREFIX + "onHandleIntent(ACTION_SYNC_ALL)");

            } else if (SyncCommand.ACTION_SYNC_FOLDER.equals(action)) {
                Timber.d(PREFIX + "onHandleIntent(ACTION_SYNC_FOLDER)");

                long folderId = intent.getLongExtra(SyncCommand.ID, -1);
                exAccount = getExchangeAccountRepository().getNotebookByFolderId(folderId);
                NBFolder folder = getFoldersRepository().getFolderById(folderId);
                // A missing folder ends handling at once, skipping await and the timing log.
                if (folder == null) return;
                folder.setUserCallUpdate(true);
                try {
                    validateLicense();
                    syncFolder(folderId, exAccount);
                } catch (ServerException | NullPointerException e) {
                    // The folder is read again after syncFolder failed, so the fail status is
                    // saved onto the repository's current copy. The rethrow sends a
                    // ServerException on to the account-level catch, while a NullPointerException
                    // leaves onHandleIntent.
                    NBFolder folder2 = getFoldersRepository().getFolderById(folderId);
                    if (folder2 != null) {
                        SyncUtils.setFailStatus(folder2);
                        getFoldersRepository().updateFolder(folder2);
                    }
                    throw e;
                }

            } else if (SyncCommand.ACTION_SYNC_ITEM.equals(action)) {
                Timber.d(PREFIX + "onHandleIntent(ACTION_SYNC_ITEM)");

                long itemId = intent.getLongExtra(SyncCommand.ID, -1);
                // The ordinal stored by SyncCommand.startSyncItem is mapped back to the enum; a
                // missing extra gives index -1, and values() then throws
                // ArrayIndexOutOfBoundsException.
                FolderClass folderClass = FolderClass.values()[intent.getIntExtra(SyncCommand.FOLDER_CLASS, -1)];
                try {
                    exAccount = getExchangeAccountRepository().getNotebookByItemId(folderClass, itemId);
                } catch (NullPointerException e) {
                    // A NullPointerException from the account lookup drops the intent silently,
                    // skipping await.
                    return;
                }

                try {
                    validateLicense();
                    syncItem(folderClass, itemId, exAccount, intent.getExtras());
                } catch (ServerException e) {
                    // The item and its folder are both marked failed and saved, and sendItemSynced
                    // gets the original extras, which can carry open_on_finish, before the rethrow
                    // reaches the account-level catch.
                    NBNotebookItem item = getItemsRepository().getItemById(folderClass, itemId);
                    SyncUtils.setFailStatus(item);
                    getItemsRepository().updateItem(item);
                    NBFolder folder = getItemsRepository().getFolderByItem(item);
                    SyncUtils.setFailStatus(folder);
                    getFoldersRepository().updateFolder(folder);

                    SyncCallbackReceiver.sendItemSynced(this, intent.getExtras());

                    throw e;
                }
            }

        } catch (ServerException e) {
            if (e instanceof ServerAuthException) {
                // The auth callback is sent even when exAccount is null; every later step needs an
                // account.
                SyncCallbackReceiver.sendEWSAuthProblem(this, exAccount);
            }

            if (exAccount != null) {

                Timber.e(e);

                // The failed status is stored for this service's own folder class, from
                // getFolderClass.
                exAccount.setSyncStatus(ExchangeSyncStatus.SYNC_FAILED, getFolderClass());
                getExchangeAccountRepository().updateNotebookSyncStatus(exAccount, getFolderClass());

                // Exactly one branch runs per failure: an email callback, a folder-upload callback
                // naming the failing folder, nothing for an expired licence, or
                // sendTimeoutRootFolder for any other ServerException.
                if (e instanceof ServerEmailException) {
                    SyncCallbackReceiver.sendEWSEmailProblem(this, exAccount);
                } else if (e instanceof ServerFolderUploadException) {
                    ServerFolderUploadException foldersEx = (ServerFolderUploadException) e;
                    SyncCallbackReceiver.sendUploadFolderError(this, foldersEx.getFolder());
                } else if (e instanceof ServerLicenseExpiredException) {
                    // An expired licence sends no callback.
                } else {
                    SyncCallbackReceiver.sendTimeoutRootFolder(this, exAccount);
                }

                // Both finish calls take the account id and run after the failed status has been
                // saved.
                finishEWSonWay(exAccount.getId());
                finishNotebookOnWay(exAccount.getId());
            }
        }

        getSyncItems().await();

        long endTime = System.currentTimeMillis();
        long time = endTime - startTime;

        // The elapsed milliseconds, including the await, go to standard output and to Timber at
        // error level.
        Logger.println(System.out, time);
        Timber.e(PREFIX + "finish onHandleIntent() after " + String.valueOf(time) + " ms");
    }

    /**
     * Throws rather than returning a flag, so a sync blocked by the licence follows the same catch
     * path as a server failure.
     */
    private void validateLicense() throws ServerLicenseExpiredException {
        if (!getLicenseRepository().isSyncingPermitted()) {
            throw new ServerLicenseExpiredException();
        }
    }

    /**
     * Created once, on the first AccountAuthenticator bind, and reused for later binds.
     */
    private transient AccountAuthenticatorHelper.ProxyBinder authenticatorBinder;

    @Override
    public IBinder onBind(Intent intent) {
        boolean requestedAccount = false;
        // requestedAccount marks an AccountAuthenticator bind; such binds get authenticatorBinder
        // on every path, with the superclass binder set as its delegate only when a key is present
        // and secureAppsValid is true.
        if (intent != null && "android.accounts.AccountAuthenticator".equals(intent.getAction())) {
            requestedAccount = true;
            if (authenticatorBinder == null) authenticatorBinder = new AccountAuthenticatorHelper.ProxyBinder(this, intent);
        }
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key " + "AbstractFPService.onBind()" + ": " + getClass().getSimpleName());
            Intent getCredsIntent = new Intent(LockSmithNames.getPrefix() + "request_login");
            sendBroadcast(getCredsIntent);
            if (requestedAccount) return authenticatorBinder;
            // Without a key, a bind that is not an account bind stops the service and falls
            // through to the dummy or null binder below.
            stopSelf();
        } else if (LockSmithWrapper.secureAppsValid) {
            IBinder othersBinder = superOnBind(intent);
            if (requestedAccount) {
                // Only a Binder can become the delegate; a non-null object of another type is
                // logged, and the proxy is returned without a new delegate.
                if (othersBinder instanceof Binder) {
                    authenticatorBinder.setDelegate((Binder) othersBinder);
                } else if (othersBinder != null) {
                    Logger.d("LockSmithWrapper", "onBind returned non-Binder!");
                }
                return authenticatorBinder;
            } else {
                return othersBinder;
            }
        }

        // Reached without a key, or with a key while secureAppsValid is false.
        if (requestedAccount) return authenticatorBinder;

        // Without a key, a sync adapter bind gets a dummy binder.
        if (intent != null && "android.content.SyncAdapter".equals(intent.getAction())) {
            Logger.w("LockSmithWrapper", "SyncService: " + "onBind called without key, returning dummy binder");
            // The process is scheduled to end after 3000 ms, or after 1000 ms for other binds
            // below, while a binder is still returned now.
            LockSmithWrapper.killProcessAfterDelay(3000);
            return new LockSmithWrapper.FPThreadedSyncAdapter(this).getSyncAdapterBinder();
        }
        Logger.w("LockSmithWrapper", "onBind called without key, returning null binder");
        LockSmithWrapper.killProcessAfterDelay(1000);
        return null;
    }

    @Override
    public void onCreate() {
        // When secureAppsValid is false, onCreate returns without checking the key or calling the
        // superclass onCreate.
        if (!LockSmithWrapper.secureAppsValid) return;
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key " + "AbstractFPService.onCreate()" + ": " + getClass().getSimpleName());
            Intent restartIntent = new Intent(LockSmithNames.getPrefix() + "request_login");
            sendBroadcast(restartIntent);
            stopSelf();
        } else {
            // With a key, the wrapper's self-test, Logger setup and application onCreate all run
            // before the superclass onCreate.
            LockSmithWrapper.selfClearOnFailedTest();

            Logger.init(true, LockSmithWrapper.appContext);
            LockSmithWrapper.invokeApplicationOnCreate();
            superOnCreate();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Uses the same no-key path as onCreate: broadcast a login request and stop, without
        // passing the intent to the superclass.
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key " + "AbstractFPService.onStart()" + ": " + getClass().getSimpleName());
            Intent restartIntent = new Intent(LockSmithNames.getPrefix() + "request_login");
            sendBroadcast(restartIntent);
            stopSelf();
            return;
        }
        superOnStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key " + "AbstractFPService.onStartCommand()" + ": " + getClass().getSimpleName());
            Intent restartIntent = new Intent(LockSmithNames.getPrefix() + "request_login");
            sendBroadcast(restartIntent);
            stopSelf();
            // START_STICKY is returned on the no-key path even though stopSelf has been called.
            return START_STICKY;
        }
        return superOnStartCommand(intent, flags, startId);
    }

    /**
     * Each of these private helpers calls the superclass version directly, which is how the gated
     * overrides reach it.
     */
    private IBinder superOnBind(Intent intent) {
        return super.onBind(intent);
    }

    private void superOnCreate() {
        super.onCreate();
    }

    private void superOnStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    private int superOnStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }




}
