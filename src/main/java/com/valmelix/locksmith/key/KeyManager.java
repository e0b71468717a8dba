package com.valmelix.locksmith.key;

import android.app.Activity;
import android.os.SystemClock;

import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.Logger;

import java.security.InvalidKeyException;

/**
 * Holds the session key that the Secure Apps Manager hands out. A component checks the key
 * before it runs (checkKey ... endKeyCheck); a key that is forgotten during a check is dropped
 * when the check ends. User activity is reported to the manager as a heartbeat.
 */
public final class KeyManager {

    private static final String TAG = "KeyManager";

    /** At most one heartbeat per interval, so that touches do not each query the manager. */
    private static final long HEARTBEAT_INTERVAL_MS = 30_000L;

    private static byte[] key;
    private static int checksInProgress;
    private static boolean clearPending;
    private static long lastHeartbeat = -HEARTBEAT_INTERVAL_MS;

    private KeyManager() {
    }

    /**
     * The key, or null while the manager has none (locked, logged out). With fromManager the
     * manager is asked again (its cached answer); otherwise the held key is returned if there
     * is one.
     */
    public static synchronized byte[] getKey(boolean fromManager) {
        if (fromManager || key == null) {
            key = fetch(null, false);
        }
        return key;
    }

    /** Forgets the key; during a check, once that check ends. */
    public static synchronized void clearKey() {
        if (checksInProgress > 0) {
            clearPending = true;
        } else {
            key = null;
        }
    }

    public static boolean checkKey(Activity activity) {
        return checkKey(activity, false);
    }

    /**
     * True when a key is there; the check then lasts until endKeyCheck. Without a key, and with
     * prompt, the manager's password prompt is shown over the activity.
     */
    public static synchronized boolean checkKey(Activity activity, boolean prompt) {
        key = fetch(activity, false);
        if (key == null) {
            if (prompt && !activity.isFinishing()) {
                LockSmithWrapper.promptForPassword(activity, false);
            }
            return false;
        }
        checksInProgress++;
        return true;
    }

    public static synchronized void endKeyCheck() {
        if (checksInProgress > 0 && --checksInProgress == 0 && clearPending) {
            clearPending = false;
            key = null;
        }
    }

    /** Tells the manager that the user is active, which keeps the session from locking. */
    public static synchronized void recordUserActivity() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastHeartbeat >= HEARTBEAT_INTERVAL_MS) {
            lastHeartbeat = now;
            key = fetch(null, true);
        }
    }

    private static byte[] fetch(Activity activity, boolean heartbeat) {
        try {
            return LockSmithWrapper.fetchKeyBytes(activity, true, heartbeat);
        } catch (InvalidKeyException e) {
            Logger.w(TAG, "key refused: " + e.getMessage());
            return null;
        }
    }
}
