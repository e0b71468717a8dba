/*
 * Holds one note attachment's stored fields as plain mutable properties, with the row id inherited
 * from NBEntity. It answers the IReadableAttachment reads (internal id, note id, name) straight
 * from its fields, so readers that only take the interface need nothing else.
 */
package com.lormevio.notate.model;

/**
 * An attachment of a note. Its file lives in the note's directory under the internal id; the
 * external id is the Exchange attachment id once it is synced.
 */
@Deprecated
public class NBAttachment extends NBEntity implements IReadableAttachment {

    private String internalId;
    private String externalId;
    /**
     * NBNote.getPdfAttachment picks the first attachment whose name ends in ".pdf", ignoring case,
     * so this name decides which attachment a PDF note shows; a null name is skipped.
     */
    private String name;
    private String description;
    private String location;
    private String type;
    /**
     * Row id of the owning note; getNoteId returns it for IReadableAttachment.
     */
    private long noteId;

    public NBAttachment(long id) {
        super(id);
    }

    @Override
    public String getInternalId() {
        return internalId;
    }

    public void setInternalId(String internalId) {
        this.internalId = internalId;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }
}
