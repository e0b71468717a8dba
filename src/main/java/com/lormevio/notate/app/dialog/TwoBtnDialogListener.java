package com.lormevio.notate.app.dialog;

/** Told which of a two-button dialog's buttons was pressed. */
public interface TwoBtnDialogListener {
    void onNegativeClick();

    void onPositiveClick();
}
