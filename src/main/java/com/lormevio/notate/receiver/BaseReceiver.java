/*
 * Gives local-broadcast receivers an intent filter that each subclass builds once, register and
 * unregister helpers for a LocalBroadcastManager, and an onReceive that goes on only when
 * LockSmithWrapper reports a valid key. Before any handling, onReceive also runs the application's
 * onCreate hook.
 */
package com.lormevio.notate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.Logger;

import timber.log.Timber;

/**
 * Base receiver
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    private IntentFilter mIntentFilter;

    protected abstract IntentFilter onCreateIntentFilter();

    /**
     * Builds the filter lazily on the first call and returns that same instance afterwards, so
     * every register call reuses one filter object.
     */
    public IntentFilter createIntentFilter() {
        if (mIntentFilter == null) {
            mIntentFilter = onCreateIntentFilter();
        }

        return mIntentFilter;
    }

    public void register(LocalBroadcastManager lm) {
        lm.registerReceiver(this, createIntentFilter());
    }

    public void unregister(LocalBroadcastManager lm) {
        lm.unregisterReceiver(this);
    }

    /**
     * Any IllegalArgumentException thrown by unregister is logged and swallowed instead of
     * reaching the caller.
     */
    public void unregisterSafe(LocalBroadcastManager lm) {
        try {
            unregister(lm);
        } catch (IllegalArgumentException e) {
            Timber.e(e, "BaseReceiver");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a valid key the broadcast is dropped before the onCreate hook or any handling
        // runs.
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key ReplacementReceiver.onReceive()");
            return;
        }

        LockSmithWrapper.invokeApplicationOnCreate();

        handleReceive(context, intent);
    }

    private void handleReceive(Context context, Intent intent) {
    }
}
