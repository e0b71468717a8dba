/*
 * Adds, clears or sets Window flags, keeping the 0x2000 bit set whenever LockSmithWrapper reports
 * the secure window as enabled. Each method reports user activity to KeyManager when flags
 * contains the keep-screen-on bit.
 */
package com.valmelix.transformer.wrapper;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

import android.view.Window;

import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.locksmith.key.KeyManager;

public final class WindowFlags {
    private WindowFlags() {}

    public static void addWindowFlags(Window getWindow, int flags) {
        // Example with the secure window on: flags 0x80 becomes addFlags(0x2080).
        getWindow.addFlags(
                LockSmithWrapper.isSecureWindowEnabled() ? (flags | 0x2000) : flags);
        if ((flags & FLAG_KEEP_SCREEN_ON) != 0) {
            KeyManager.recordUserActivity();
        }
    }

    public static void clearWindowFlags(Window getWindow, int flags) {
        // With the secure window on, 0x2000 is stripped from the bits to clear, so a request for
        // 0x2080 clears only 0x80.
        getWindow.clearFlags(LockSmithWrapper.isSecureWindowEnabled()
                ? (flags & ~0x2000) : flags);
        if ((flags & FLAG_KEEP_SCREEN_ON) != 0) {
            KeyManager.recordUserActivity();
        }
    }

    public static void setWindowFlags(Window getWindow, int flags, int mask) {
        // The mask also gets 0x2000 because setFlags changes only bits inside the mask; flags 0x80
        // with mask 0x80 become setFlags(0x2080, 0x2080).
        getWindow.setFlags(LockSmithWrapper.isSecureWindowEnabled() ? (flags | 0x2000) : flags,
                LockSmithWrapper.isSecureWindowEnabled() ? (mask | 0x2000) : mask);
        if ((flags & FLAG_KEEP_SCREEN_ON) != 0) {
            KeyManager.recordUserActivity();
        }
    }
}
