package com.valmelix.transformer.wrapper;

import android.view.View;

import com.valmelix.locksmith.SessionManager;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static void setKeepScreenOnAndRefresh(View rootView, boolean on) {
        rootView.setKeepScreenOn(on);
        SessionManager.INSTANCE.onKeepScreenOnChanged();
    }
}
