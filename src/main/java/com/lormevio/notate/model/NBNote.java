package com.lormevio.notate.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A note in a folder, with its body, preview and attachments.
 */
@Deprecated
public class NBNote extends NBNotebookItem implements IReadableComposedNote {

    private long folderId;
    private boolean favorite;
    private Double locationLat;
    private Double locationLon;
    private String locationName;
    private boolean own = true;
    private String prevExtFolderId;
    private NBNoteBody body = new NBNoteBody();
    private NBNotePreview preview;
    private List<NBAttachment> attachments = new ArrayList<>();

    public NBNote() {
    }

    public NBNote(long id) {
        super(id);
    }

    @Override
    public boolean needUpdateAfterCreate() {
        return false;
    }

    @Override
    public boolean supportAttachments() {
        return true;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public Double getLocationLat() {
        return locationLat;
    }

    public void setLocationLat(Double locationLat) {
        this.locationLat = locationLat;
    }

    public Double getLocationLon() {
        return locationLon;
    }

    public void setLocationLon(Double locationLon) {
        this.locationLon = locationLon;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /** False for a note in a folder shared with the user by someone else. */
    public boolean isOwn() {
        return own;
    }

    public void setOwn(boolean own) {
        this.own = own;
    }

    public String getPrevExtFolderId() {
        return prevExtFolderId;
    }

    public void setPrevExtFolderId(String prevExtFolderId) {
        this.prevExtFolderId = prevExtFolderId;
    }

    @Override
    public NBNoteBody getBody() {
        return body;
    }

    public void setBody(NBNoteBody body) {
        this.body = body;
    }

    /** Null until a preview has been made. */
    public NBNotePreview getPreview() {
        return preview;
    }

    public void setPreview(NBNotePreview preview) {
        this.preview = preview;
    }

    public List<NBAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<NBAttachment> attachments) {
        this.attachments = attachments;
    }

    /** A note made from an imported PDF: the PDF is its attachment and the editor shows it. */
    @Override
    public boolean isPdfNote() {
        return body != null && body.getType() == NBNoteBody.TYPE_PDF;
    }

    /** The first attachment whose name ends in ".pdf", or null. */
    @Override
    public NBAttachment getPdfAttachment() {
        for (NBAttachment attachment : attachments) {
            String name = attachment.getName();
            if (name != null && name.toLowerCase().endsWith(".pdf")) {
                return attachment;
            }
        }
        return null;
    }
}
