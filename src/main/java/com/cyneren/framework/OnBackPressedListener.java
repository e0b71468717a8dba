package com.cyneren.framework;

/** A screen part that may handle Back before its activity does. */
public interface OnBackPressedListener {

    /** Whether Back was handled here. */
    boolean onBackProcessed();
}
