package com.lormevio.notate.model;

/**
 * Sharing state of a folder; NBFolder keeps it by ordinal.
 */
public enum SharedStatus {
    NONE,
    BY_ME,
    WITH_ME
}
