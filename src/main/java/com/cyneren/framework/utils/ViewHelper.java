/*
 * Sets views and menu items visible or hidden from one flag; null entries are skipped.
 */
package com.cyneren.framework.utils;

import android.view.MenuItem;
import android.view.View;

/** Shows or hides views and menu items on a condition. */
public final class ViewHelper {

    private ViewHelper() {
    }

    public static void showIf(View view, boolean show) {
        if (view != null) {
            // GONE rather than INVISIBLE, so a hidden view gives up its layout space.
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public static void showItemsIf(MenuItem[] items, boolean show) {
        for (MenuItem item : items) {
            if (item != null) {
                item.setVisible(show);
            }
        }
    }
}
