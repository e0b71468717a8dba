package com.lormevio.notate.model;

/**
 * A note with its body and attachments, as exported and shared.
 */
public interface IReadableComposedNote extends IReadableNote {
    boolean isPdfNote();

    NBAttachment getPdfAttachment();

    NBNoteBody getBody();
}
