package com.fenrobex.ews.attachments;

/**
 * A file attachment as GetAttachment returns it; the content itself goes to a file.
 */
public class FileEwsAttachment {

    public String attachmentId;
    public String name;
    public String contentType;
    public String contentId;
    public String contentLocation;

    /**
     * Kinds of attachment, each by the leading part of its stored content type.
     */
    public enum Type {
        BODY_TYPE("text/html"),
        AUDIO_TYPE("audio/"),
        VIDEO_TYPE("video/"),
        IMAGE_TYPE("image/"),
        FILE_TYPE("application/");

        private final String type;

        Type(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
