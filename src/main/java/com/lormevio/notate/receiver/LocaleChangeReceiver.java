/*
 * On a broadcast, once a valid key is present, asks PreviewGeneratingService to clear all stored
 * note previews, after which that service queues their regeneration.
 */
package com.lormevio.notate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.Logger;
import com.lormevio.notate.service.PreviewGeneratingService;

public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key ReplacementReceiver.onReceive()");
            return;
        }

        LockSmithWrapper.invokeApplicationOnCreate();

        handleReceive(context, intent);
    }

    private void handleReceive(Context context, Intent intent) {
        // A null intent does nothing, and any non-null intent triggers the clear whatever its
        // action.
        if (intent != null) {
            PreviewGeneratingService.startClearPreviews(context);
        }
    }
}
