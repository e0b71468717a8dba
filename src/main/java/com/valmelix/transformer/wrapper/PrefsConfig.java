package com.valmelix.transformer.wrapper;

import android.content.Context;

/** Name and mode of the preferences that the app's PreferenceManager screens use. */
public final class PrefsConfig {

    private PrefsConfig() {
    }

    public static String getPrefsName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    public static int getPrefsMode() {
        return Context.MODE_PRIVATE;
    }
}
