/*
 * Posts and filters editor toolbar-state broadcasts over LocalBroadcastManager. Each static helper
 * sends one intent whose action is the name of an EditorActivity.ToolbarState, with boolean extras
 * where needed. The filter accepts the name of every ToolbarState value, so it matches all these
 * senders. Incoming broadcasts pass the key check here and then go through BaseReceiver.onReceive.
 */
package com.lormevio.notate.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmelix.FPIntent;
import com.valmelix.FPIntentFilter;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.Logger;
import com.lormevio.notate.activity.EditorActivity;

public abstract class StateChangeReceiver extends BaseReceiver {

    public static void showKeyBoardAfterTouchBroadcast(Context context) {
        FPIntent intent = new FPIntent(EditorActivity.ToolbarState.STATE_SHOW_KEYBOARD_OR_CONTROL.toString());
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(context);
        lm.sendBroadcast(intent);
    }

    /**
     * Both the "undo" and "redo" extras are always set, so a listener never gets one without the
     * other.
     */
    public static void changeEnableUndoRedo(Context context, boolean undo, boolean redo) {
        Intent intent = new FPIntent(EditorActivity.ToolbarState.STATE_CHANGE_ENABLE_UNDO_REDO.toString());
        intent.putExtra("undo", undo);
        intent.putExtra("redo", redo);
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(context);
        lm.sendBroadcast(intent);
    }

    /**
     * The "hideKeyboardForEditText" extra key is shared with setStateSearching, which differs only
     * in the action it sends.
     */
    public static void setStateEditingTitle(Context context, boolean hideKeyboardForEditText) {
        Intent intent = new FPIntent(EditorActivity.ToolbarState.STATE_REDACTING_TITLE.toString());
        intent.putExtra("hideKeyboardForEditText", hideKeyboardForEditText);
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(context);
        lm.sendBroadcast(intent);
    }

    public static void setStateSearching(Context context, boolean hideKeyboardForEditText) {
        Intent intent = new FPIntent(EditorActivity.ToolbarState.STATE_SEARCHING.toString());
        intent.putExtra("hideKeyboardForEditText", hideKeyboardForEditText);
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(context);
        lm.sendBroadcast(intent);
    }

    @Override
    protected IntentFilter onCreateIntentFilter() {
        FPIntentFilter intentFilter = new FPIntentFilter();
        // Adds one action per enum constant, using the same toString form the senders use, so a
        // new ToolbarState constant is matched without editing this method.
        for (EditorActivity.ToolbarState s : EditorActivity.ToolbarState.values()) {
            FPIntentFilter.addAction(intentFilter, s.toString());
        }
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key ReplacementReceiver.onReceive()");
            return;
        }

        LockSmithWrapper.invokeApplicationOnCreate();

        handleReceive(context, intent);
    }

    /**
     * Hands off to BaseReceiver.onReceive, which repeats the key check and the onCreate hook
     * before its own handling.
     */
    private void handleReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
