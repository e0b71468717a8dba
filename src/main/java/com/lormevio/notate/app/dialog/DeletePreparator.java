package com.lormevio.notate.app.dialog;

/** Told before notes are deleted. */
public interface DeletePreparator {
    void onNotePrepareToDelete();
}
