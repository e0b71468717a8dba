package com.valmelix.transformer.wrapper.clipboard;

import android.content.ClipData;
import android.database.Cursor;

import com.valmelix.locksmith.LockSmithNames;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.Logger;

/**
 * The clipboard policy of the wrapped app, as the Secure Apps Manager's clipboard policy
 * provider gives it (one row: column 0 the mode name, column 1 "true" when the system clipboard
 * is to hold only a placeholder), and the app's own clip store for the connect modes. Without an
 * answer the policy is allow.
 */
public final class TextClassifierHook {

    private static final String TAG = "TextClassifierHook";

    /** What the system clipboard holds in place of a protected clip. */
    public static final String PLACEHOLDER = "[protected clipboard content]";

    private static final long POLICY_TTL_MS = 30_000L;

    public enum Mode {
        /** The system clipboard is used as is. */
        allow,
        /** Clips are shared among the managed apps only. */
        appconnect,
        /** Clips stay inside this app. */
        inappconnect
    }

    public static final class Config {
        public final Mode mode;
        public final boolean enabled;

        public Config(Mode mode, boolean enabled) {
            this.mode = mode;
            this.enabled = enabled;
        }

        @Override
        public String toString() {
            return "Config{mode=" + mode + ", enabled=" + enabled + "}";
        }
    }

    /** The clips kept for the connect modes. */
    public static final class Store {
        private ClipData appConnectClip;
        private ClipData inAppConnectClip;

        public synchronized ClipData appConnectClip() {
            return appConnectClip;
        }

        public synchronized ClipData inAppConnectClip() {
            return inAppConnectClip;
        }

        public synchronized void setAppConnectClip(ClipData clip) {
            appConnectClip = clip;
        }

        public synchronized void setInAppConnectClip(ClipData clip) {
            inAppConnectClip = clip;
        }

        public synchronized void clear() {
            appConnectClip = null;
            inAppConnectClip = null;
        }
    }

    private static final TextClassifierHook INSTANCE = new TextClassifierHook();
    private static final Store STORE = new Store();

    private static Config config;
    private static long configReadAt;

    /** The mode of the policy last read. */
    public volatile Mode policy = Mode.allow;

    private TextClassifierHook() {
    }

    public static TextClassifierHook getInstance() {
        return INSTANCE;
    }

    public static Store store() {
        return STORE;
    }

    /** The policy, read again once it is older than POLICY_TTL_MS. */
    public static synchronized Config current() {
        long now = System.currentTimeMillis();
        if (config == null || now - configReadAt >= POLICY_TTL_MS) {
            refreshPolicy();
        }
        return config;
    }

    /** Reads the policy now (also when the manager announced a configuration change). */
    public static synchronized void refreshPolicy() {
        config = readPolicy();
        configReadAt = System.currentTimeMillis();
        INSTANCE.policy = config.mode;
    }

    public static void log(String tag, String message) {
        Logger.d(tag, message);
    }

    private static Config readPolicy() {
        Config config = new Config(Mode.allow, false);
        if (LockSmithWrapper.appContext != null) {
            Cursor cursor = LockSmithWrapper.appContext.getContentResolver().query(
                    LockSmithNames.getClipboardPolicyUri(), null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        config = new Config(Mode.valueOf(cursor.getString(0)),
                                cursor.getColumnCount() > 1 && Boolean.parseBoolean(cursor.getString(1)));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return config;
    }
}
