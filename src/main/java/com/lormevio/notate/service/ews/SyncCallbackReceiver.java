/*
 * Carries sync reports from the sync services to the screens inside the app. Senders call the
 * static send methods, which build an intent with one of the action constants plus its extras and
 * post it on the app-local broadcast manager. A receiver instance registered with register maps
 * each action back to one SyncCallbacks method, reading the extras under the same keys. Senders
 * and receiver share only these constants, so an action or key changed on one side must change on
 * the other. Each registered instance stays live until unregister is called.
 */
package com.lormevio.notate.service.ews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lormevio.notate.model.NBFolder;
import com.lormevio.notate.model.NBNotebook;
import com.lormevio.notate.service.sync.SyncCommand;

/**
 * The sync services' reports, sent as local broadcasts and handed to the registered
 * SyncCallbacks.
 */
public class SyncCallbackReceiver extends BroadcastReceiver {

    /**
     * There are nine actions, one per report, and register's filter lists all nine, so a new
     * action needs a place in that array and a branch in onReceive or it is never delivered.
     */
    public static final String ACTION_EWS_SYNCED = "com.lormevio.notate.ews.SYNCED";
    public static final String ACTION_EWS_REMOVED = "com.lormevio.notate.ews.REMOVED";
    public static final String ACTION_FOLDER_DELETED = "com.lormevio.notate.ews.FOLDER_DELETED";
    public static final String ACTION_FOLDER_ACCEPTED = "com.lormevio.notate.ews.FOLDER_ACCEPTED";
    public static final String ACTION_ITEM_SYNCED = "com.lormevio.notate.ews.ITEM_SYNCED";
    public static final String ACTION_EMAIL_PROBLEM = "com.lormevio.notate.ews.EMAIL_PROBLEM";
    public static final String ACTION_AUTH_PROBLEM = "com.lormevio.notate.ews.AUTH_PROBLEM";
    public static final String ACTION_UPLOAD_FOLDER_ERROR = "com.lormevio.notate.ews.UPLOAD_FOLDER_ERROR";
    public static final String ACTION_TIMEOUT = "com.lormevio.notate.ews.TIMEOUT";

    /**
     * Folder and item ids travel under SyncCommand.ID instead, so a bundle given to sendItemSynced
     * must hold its item id under that key.
     */
    private static final String EXTRA_NOTEBOOK = "notebook";
    private static final String EXTRA_FOLDER = "folder";
    /**
     * No send method puts this key; it only arrives inside the bundle given to sendItemSynced.
     */
    private static final String EXTRA_OPEN_ON_FINISH = "open_on_finish";

    private final SyncCallbacks mCallbacks;

    public SyncCallbackReceiver(SyncCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void register(LocalBroadcastManager manager) {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{ACTION_EWS_SYNCED, ACTION_EWS_REMOVED, ACTION_FOLDER_DELETED,
                ACTION_FOLDER_ACCEPTED, ACTION_ITEM_SYNCED, ACTION_EMAIL_PROBLEM, ACTION_AUTH_PROBLEM,
                ACTION_UPLOAD_FOLDER_ERROR, ACTION_TIMEOUT}) {
            filter.addAction(action);
        }
        // The manager keeps this instance and calls it for every matching broadcast until
        // unregister is called.
        manager.registerReceiver(this, filter);
    }

    public void unregister(LocalBroadcastManager manager) {
        manager.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions are compared constant-first, so an intent without an action matches nothing and
        // is dropped, as is any action not listed.
        if (ACTION_EWS_SYNCED.equals(action)) {
            mCallbacks.onEWSSynced();
        } else if (ACTION_EWS_REMOVED.equals(action)) {
            mCallbacks.onEWSRemoved();
        } else if (ACTION_FOLDER_DELETED.equals(action)) {
            // The callback gets -1 when the intent carries no id.
            mCallbacks.onFolderDeleted(intent.getLongExtra(SyncCommand.ID, -1));
        } else if (ACTION_FOLDER_ACCEPTED.equals(action)) {
            mCallbacks.onFolderAccepted();
        } else if (ACTION_ITEM_SYNCED.equals(action)) {
            // With a null bundle in sendItemSynced, this passes false and -1.
            mCallbacks.onItemHasChanged(intent.getBooleanExtra(EXTRA_OPEN_ON_FINISH, false),
                    intent.getLongExtra(SyncCommand.ID, -1));
        } else if (ACTION_EMAIL_PROBLEM.equals(action)) {
            // A missing extra reaches the callback as a null notebook.
            mCallbacks.onEWSEmailError((NBNotebook) intent.getParcelableExtra(EXTRA_NOTEBOOK));
        } else if (ACTION_AUTH_PROBLEM.equals(action)) {
            mCallbacks.onEWSAuthError((NBNotebook) intent.getParcelableExtra(EXTRA_NOTEBOOK));
        } else if (ACTION_UPLOAD_FOLDER_ERROR.equals(action)) {
            mCallbacks.onFolderUploadError((NBFolder) intent.getParcelableExtra(EXTRA_FOLDER));
        } else if (ACTION_TIMEOUT.equals(action)) {
            mCallbacks.onEWSTimeout();
        }
    }

    /**
     * Broadcasts go through the local manager only, so they stay inside the app's process and
     * reach only receivers registered there.
     */
    private static void send(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendEWSSynced(Context context) {
        send(context, new Intent(ACTION_EWS_SYNCED));
    }

    public static void sendEWSRemoved(Context context) {
        send(context, new Intent(ACTION_EWS_REMOVED));
    }

    public static void sendFolderDeleted(Context context, long folderId) {
        send(context, new Intent(ACTION_FOLDER_DELETED).putExtra(SyncCommand.ID, folderId));
    }

    public static void sendFolderAccepted(Context context) {
        send(context, new Intent(ACTION_FOLDER_ACCEPTED));
    }

    /** The extras of the item's sync command: its id and whether to open it when done. */
    public static void sendItemSynced(Context context, Bundle extras) {
        Intent intent = new Intent(ACTION_ITEM_SYNCED);
        // A null bundle still sends the action, just with no extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        send(context, intent);
    }

    public static void sendEWSEmailProblem(Context context, NBNotebook notebook) {
        send(context, new Intent(ACTION_EMAIL_PROBLEM).putExtra(EXTRA_NOTEBOOK, notebook));
    }

    public static void sendEWSAuthProblem(Context context, NBNotebook notebook) {
        send(context, new Intent(ACTION_AUTH_PROBLEM).putExtra(EXTRA_NOTEBOOK, notebook));
    }

    public static void sendUploadFolderError(Context context, NBFolder folder) {
        send(context, new Intent(ACTION_UPLOAD_FOLDER_ERROR).putExtra(EXTRA_FOLDER, folder));
    }

    public static void sendTimeoutRootFolder(Context context, NBNotebook notebook) {
        send(context, new Intent(ACTION_TIMEOUT).putExtra(EXTRA_NOTEBOOK, notebook));
    }
}
