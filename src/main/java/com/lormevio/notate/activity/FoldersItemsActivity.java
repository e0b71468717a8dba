package com.lormevio.notate.activity;

/**
 * The tablet's folders screen, where the splash screen and the tablet settings go on to: the
 * folders screen's tabs and lists, each folder opening its notes or tasks. Unlike the phone it is
 * not sent to the Exchange setup on start (FoldersActivity checks NotateApp.isTablet()).
 */
public class FoldersItemsActivity extends FoldersActivity {
}
