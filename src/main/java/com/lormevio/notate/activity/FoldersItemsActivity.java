package com.lormevio.notate.activity;

/**
 * The tablet's folders screen, where the splash screen and the tablet settings go on to: the
 * folders screen's tabs and lists, each folder opening its notes or tasks. Like the phone's, without
 * an Exchange account it goes on to the Exchange setup, here in SettingsTabletActivity.
 */
public class FoldersItemsActivity extends FoldersActivity {
}
