package com.lormevio.notate.model;

import java.util.Date;

/**
 * The preview image of a note: where the file is and when it was made.
 */
@Deprecated
public class NBNotePreview extends NBEntity {

    private String previewPath;
    private Date createdDate;
    private long noteId;

    public NBNotePreview(long id) {
        super(id);
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }
}
