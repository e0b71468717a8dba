/*
 * Sends editor events as local broadcasts that stay inside the app. Each method builds an FPIntent
 * whose action string comes from the editor's action tables and posts it through the one
 * LocalBroadcastManager obtained at construction.
 */
package com.lormevio.notate.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmelix.FPIntent;
import com.lormevio.notate.fragment.ActionStyle;
import com.lormevio.notate.fragment.EditorAreaFragment;
import com.lormevio.notate.fragment.ExtraStyle;

public class SendMessageUtil {

    private final LocalBroadcastManager mBroadcastManager;

    public SendMessageUtil(Context context) {
        mBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public void sendStoreSelectionEvent() {
        String action = EditorAreaFragment.ActionEditor.getActionString(EditorAreaFragment.ActionEditor.ACTION_STORE_SELECTION);
        Intent intent = new FPIntent(action);
        mBroadcastManager.sendBroadcast(intent);
    }

    public void sendStyleEvent(ActionStyle actionStyle, Object value) {
        String action = ActionStyle.getActionString(actionStyle);
        Intent intent = new FPIntent(action);

        // A null value sends the bare action; only Integer and String values are attached, under
        // the key ExtraStyle gives for this style, and any other type is dropped.
        if (value != null) {
            String key = ExtraStyle.getExtraKey(actionStyle);
            if (value instanceof Integer) {
                intent.putExtra(key, ((Integer)value).intValue());
            } else if (value instanceof String) {
                intent.putExtra(key, (String)value);
            }
        }

        mBroadcastManager.sendBroadcast(intent);
    }
}
