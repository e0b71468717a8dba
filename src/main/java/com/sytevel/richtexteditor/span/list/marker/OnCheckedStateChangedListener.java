package com.sytevel.richtexteditor.span.list.marker;

/**
 * Told around a checkbox change: saveState before it (undo snapshot), onChecked after it.
 */
public interface OnCheckedStateChangedListener {
    void saveState(CheckMarkSpan span);

    void onChecked(CheckMarkSpan span);
}
