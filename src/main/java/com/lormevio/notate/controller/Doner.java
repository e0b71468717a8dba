package com.lormevio.notate.controller;

/**
 * A bar that is told when the user is done with it.
 */
public interface Doner {
    void doneClick();
}
