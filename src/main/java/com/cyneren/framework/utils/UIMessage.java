package com.cyneren.framework.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages to the user: an alert with an OK button, or a toast posted from any thread.
 */
public final class UIMessage {

    private UIMessage() {
    }

    public static void alert(Context context, int messageId) {
        alert(context, context.getString(messageId));
    }

    public static void alert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showFromBG(final Context context, final int messageId) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, messageId, Toast.LENGTH_LONG).show());
    }
}
