package com.lormevio.notate.model;

/**
 * What a folder holds. Stored by ordinal in the folder and smart_folder tables.
 */
public enum FolderClass {
    StickyNote("notes"),
    Task("tasks"),
    FlaggedEmail("flagged");

    private final String shareType;

    FolderClass(String shareType) {
        this.shareType = shareType;
    }

    /** The share_type value the cloud sharing service keeps for folders of this class. */
    public String shareType() {
        return shareType;
    }
}
