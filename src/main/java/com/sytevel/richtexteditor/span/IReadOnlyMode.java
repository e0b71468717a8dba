package com.sytevel.richtexteditor.span;

/**
 * A span that ignores user input while the note is read-only.
 */
public interface IReadOnlyMode {
    void setReadOnlyMode(boolean isReadOnly);

    boolean isReadOnlyMode();
}
