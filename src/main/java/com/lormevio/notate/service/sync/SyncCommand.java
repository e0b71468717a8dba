/*
 * Builds and starts service intents for sync commands, each aimed at the given SyncService
 * subclass through FPIntent. The action and extra-name constants are shared with
 * BaseSyncService.onHandleIntent, which reads SYNC_SERVER_ID for account commands and ID for
 * folder and item commands, and decodes FOLDER_CLASS as an enum ordinal. Each method sets the
 * action with FPIntent.setAction, adds its extras and calls FPIntent.startService; nothing is
 * returned or awaited.
 */
package com.lormevio.notate.service.sync;

import android.content.Context;
import android.content.Intent;

import com.valmelix.FPIntent;
import com.lormevio.notate.model.FolderClass;

import timber.log.Timber;

public class SyncCommand {
    /**
     * The receiver compares these action strings with equals, so sender and receiver must use
     * these exact constants.
     */
    public static final String ACTION_CLEAR_LOCKED = "com.lormevio.notate.ews.EWSService.ACTION_SYNC_CLEAR_LOCKED";
    public static final String ACTION_REMOVE_EWS = "com.lormevio.notate.ews.EWSService.ACTION_SYNC_REMOVE_EWS";
    public static final String ACTION_STOP_EWS = "com.lormevio.notate.ews.EWSService.ACTION_SYNC_STOP_EWS";

    public static final String ACTION_SYNC = "com.lormevio.notate.ews.EWSService.ACTION_SYNC";
    public static final String ACTION_SYNC_ALL = "com.lormevio.notate.ews.EWSService.ACTION_SYNC_ALL";
    public static final String ACTION_SYNC_FOLDER = "com.lormevio.notate.ews.EWSService.ACTION_SYNC_FOLDER";
    public static final String ACTION_SYNC_ITEM = "com.lormevio.notate.ews.EWSService.ACTION_SYNC_ITEM";

    /**
     * Extra keys: SYNC_SERVER_ID and ID hold longs, and FOLDER_CLASS holds an int ordinal.
     */
    public static final String SYNC_SERVER_ID = "SYNC_SERVER_ID";
    public static final String ID = "ID";
    public static final String FOLDER_CLASS = "FOLDER_CLASS";

    //  Start intent commands:

    public static void startSyncServer(Class<? extends SyncService> aClass, Context context, long serverID) {
        Timber.tag("Sync").d("startSyncServer");
        Intent intent = new FPIntent(context, aClass);
        FPIntent.setAction(intent, ACTION_SYNC);
        intent.putExtra(SYNC_SERVER_ID, serverID);
        FPIntent.startService(context, intent);
    }

    public static void startSyncFolder(Class<? extends SyncService> aClass, Context context, long id) {
        Intent intent = new FPIntent(context, aClass);
        FPIntent.setAction(intent, ACTION_SYNC_FOLDER);
        intent.putExtra(ID, id);
        FPIntent.startService(context, intent);
    }

    /**
     * The folder class travels as its ordinal, so reordering the FolderClass constants would
     * change which class an intent already queued decodes to.
     */
    public static void startSyncItem(Class<? extends SyncService> aClass, FolderClass folderClass, Context context, long id) {
        Timber.tag("EWSBaseService").d("startSyncItem");
        Intent intent = new FPIntent(context, aClass);
        FPIntent.setAction(intent, ACTION_SYNC_ITEM);
        intent.putExtra(ID, id);
        intent.putExtra(FOLDER_CLASS, folderClass.ordinal());
        FPIntent.startService(context, intent);
    }

    /**
     * Same as the overload above plus an "open_on_finish" boolean; BaseSyncService passes the
     * whole extras bundle to syncItem, and to sendItemSynced on failure.
     */
    public static void startSyncItem(Class<? extends SyncService> aClass, FolderClass folderClass, Context context, long id, boolean startIntentOnFinish) {
        Intent intent = new FPIntent(context, aClass);
        FPIntent.setAction(intent, ACTION_SYNC_ITEM);
        intent.putExtra(ID, id);
        intent.putExtra(FOLDER_CLASS, folderClass.ordinal());
        intent.putExtra("open_on_finish", startIntentOnFinish);
        FPIntent.startService(context, intent);
    }

    //  Stop/remove service commands:

    public static void stopService(Class<? extends SyncService> aClass, Context context) {
        // The stop command carries only its action, with no server id or other extras.
        Timber.tag("Sync").d("stopService");
        FPIntent intent = new FPIntent(context, aClass);
        FPIntent.setAction(intent, ACTION_STOP_EWS);
        FPIntent.startService(context, intent);
    }

    /**
     * The account to remove travels under the same SYNC_SERVER_ID key that the sync command uses.
     */
    public static void deleteNotebook(Class<? extends SyncService> aClass, Context context, long serverID) {
        Timber.tag("EWSBaseService").d("deleteNotebook");
        Intent intent = new FPIntent(context, aClass);
        FPIntent.setAction(intent, ACTION_REMOVE_EWS);
        intent.putExtra(SYNC_SERVER_ID, serverID);
        FPIntent.startService(context, intent);
    }

    public static void clearLockedStatus(Class<? extends SyncService> aClass, Context context, long serverID) {
        Timber.tag("EWSBaseService").d("clearLockedStatus");
        Intent intent = new FPIntent(context, aClass);
        // The extra is put before the action is set; both are in place before startService, so the
        // order has no effect.
        intent.putExtra(SYNC_SERVER_ID, serverID);
        FPIntent.setAction(intent, ACTION_CLEAR_LOCKED);
        FPIntent.startService(context, intent);
    }
}
