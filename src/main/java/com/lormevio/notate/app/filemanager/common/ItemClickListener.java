package com.lormevio.notate.app.filemanager.common;

import android.view.View;

/** Told which control of which row was tapped. */
public interface ItemClickListener<T> {
    void onPositionClick(View view, T item, int position);
}
