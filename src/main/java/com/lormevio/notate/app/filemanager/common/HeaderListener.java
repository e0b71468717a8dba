package com.lormevio.notate.app.filemanager.common;

import android.view.View;

/** Told when a list section's "add" header is tapped. */
public interface HeaderListener {
    void onAddNewClick(View headerView);
}
