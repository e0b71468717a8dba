package com.lormevio.notate.listener;

/**
 * Hides the editor's pins (the handles shown on a chosen attachment) before a picker opens.
 */
public interface IPinsControl {
    void hidePins();
}
