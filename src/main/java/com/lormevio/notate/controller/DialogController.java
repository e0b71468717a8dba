package com.lormevio.notate.controller;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/** Shows the app's dialogs, each under its class name. */
public final class DialogController {

    private DialogController() {
    }

    public static void showDialog(FragmentManager fragmentManager, DialogFragment dialog) {
        dialog.show(fragmentManager, dialog.getClass().getSimpleName());
    }
}
