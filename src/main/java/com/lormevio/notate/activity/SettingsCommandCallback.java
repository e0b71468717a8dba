package com.lormevio.notate.activity;

/** A screen that opens the settings when its settings command is chosen. */
public interface SettingsCommandCallback {
    void onSettingsCommand();
}
