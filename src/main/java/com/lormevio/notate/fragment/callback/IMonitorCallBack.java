package com.lormevio.notate.fragment.callback;

import androidx.fragment.app.Fragment;

import com.lormevio.notate.controller.BaseActionModeCallback;

/**
 * The editor chrome's side of the audio bars: a bar in the action mode on top, or a fragment in
 * the bottom bar's place.
 */
public interface IMonitorCallBack {
    void resetBar();

    void showTopBar(BaseActionModeCallback actionModeCallback);

    void showBottomBar(Fragment fragment, String tag);
}
