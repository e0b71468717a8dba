package com.lormevio.notate.model;

/**
 * Which date a smart folder's date range applies to.
 */
public enum FilterDate {
    NONE,
    CREATED,
    MODIFIED,
    DUE
}
