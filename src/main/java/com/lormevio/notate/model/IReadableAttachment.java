/*
 * Read-only view of an attachment: its internal id, owning note id and name.
 */
package com.lormevio.notate.model;

public interface IReadableAttachment {
    String getInternalId();

    long getNoteId();

    String getName();
}
