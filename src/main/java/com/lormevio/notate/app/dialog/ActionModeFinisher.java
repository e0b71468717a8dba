package com.lormevio.notate.app.dialog;

import androidx.appcompat.view.ActionMode;

/** A host that keeps the action mode its lists start, and ends it when told. */
public interface ActionModeFinisher {
    void finishCurrentActionMode();

    void setActionMode(ActionMode actionMode);
}
