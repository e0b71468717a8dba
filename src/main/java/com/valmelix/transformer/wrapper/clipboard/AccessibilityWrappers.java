package com.valmelix.transformer.wrapper.clipboard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.valmelix.logger.Logger;
import com.valmelix.util.ExpiringValue;

public final class AccessibilityWrappers {

    private static final String TAG = "AAWrappers";

    private AccessibilityWrappers() {
    }

    /**
     * Accessibility output follows the clipboard policy. It is on only when the policy mode is
     * allow.
     */
    private static boolean isAccessibilityEnabled() {
        final boolean enabled = TextClassifierHook.current().mode == TextClassifierHook.Mode.allow;
        Logger.d(TAG, "enabled: " + enabled);
        return enabled;
    }

    public static void installDelegate(final Window window) {
        window.getDecorView().setAccessibilityDelegate(new View.AccessibilityDelegate() {

            private static final String ENABLE_HINT = "to enable accessibility do enable Copy&Paste in Clipboard policy";
            // 30_000 ms is 30 s. Each installed delegate holds its own cache, so separate windows
            // expire their values independently.
            private static final long CACHE_TTL_MS = 30_000;

            // Policy lookup result is cached for CACHE_TTL_MS
            private ExpiringValue<Boolean> enabledCache = new ExpiringValue<Boolean>(CACHE_TTL_MS) {
                @Override
                protected Boolean load() {
                    return queryEnabled();
                }

                protected Boolean queryEnabled() {
                    return AccessibilityWrappers.isAccessibilityEnabled();
                }
            };

            @Override
            public boolean dispatchPopulateAccessibilityEvent(final View host, final AccessibilityEvent event) {
                // Boolean.TRUE.equals treats a null from the cache as disabled.
                if (Boolean.TRUE.equals(enabledCache.get())) {
                    return super.dispatchPopulateAccessibilityEvent(host, event);
                }
                Logger.w(TAG, "dispatchPopulateAccessibilityEvent: " + ENABLE_HINT);
                // false reports that the event was not populated.
                return false;
            }

            @Override
            public void onPopulateAccessibilityEvent(final View host, final AccessibilityEvent event) {
                if (Boolean.TRUE.equals(enabledCache.get())) {
                    super.onPopulateAccessibilityEvent(host, event);
                } else {
                    Logger.w(TAG, "onPopulateAccessibilityEvent: " + ENABLE_HINT);
                }
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(final View host, final AccessibilityNodeInfo info) {
                if (Boolean.TRUE.equals(enabledCache.get())) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                } else {
                    // Blank text and no super call, so the node exposes no view text while the
                    // policy disallows it.
                    info.setText("");
                    Logger.d(TAG, "onInitializeAccessibilityNodeInfo: " + ENABLE_HINT);
                }
            }

        });
    }

    public static void showWithDelegate(final Dialog dialog) {
        // show() runs before the delegate is installed. Accessibility events sent during show()
        // use the default path.
        dialog.show();
        installDelegate(dialog.getWindow());
    }

    public static AlertDialog showAlertDialog(final AlertDialog.Builder builder) {
        final AlertDialog dialog = builder.show();
        installDelegate(dialog.getWindow());
        return dialog;
    }

    public static Dialog showAlertDialog(final Dialog dialog) {
        showWithDelegate(dialog);
        return dialog;
    }

}
