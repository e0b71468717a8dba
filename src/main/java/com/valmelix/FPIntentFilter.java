package com.valmelix;

import android.content.IntentFilter;

/** The wrapped app's IntentFilter; actions are added through the static form. */
public class FPIntentFilter extends IntentFilter {

    public FPIntentFilter() {
        super();
    }

    public static void addAction(IntentFilter filter, String action) {
        filter.addAction(action);
    }
}
