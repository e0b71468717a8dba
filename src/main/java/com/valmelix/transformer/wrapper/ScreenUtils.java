/*
 * Sets or clears the view's keep-screen-on flag, then reports user activity to KeyManager in
 * either case.
 */
package com.valmelix.transformer.wrapper;

import android.view.View;

import com.valmelix.locksmith.key.KeyManager;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static void setKeepScreenOnAndRefresh(View rootView, boolean on) {
        rootView.setKeepScreenOn(on);
        KeyManager.recordUserActivity();
    }
}
