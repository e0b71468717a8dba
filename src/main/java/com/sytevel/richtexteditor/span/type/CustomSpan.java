package com.sytevel.richtexteditor.span.type;

/**
 * Marks the editor's own helper spans (list marks), which cover placeholder characters rather than
 * note text.
 */
public interface CustomSpan {
}
