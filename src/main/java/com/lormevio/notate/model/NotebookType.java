package com.lormevio.notate.model;

/**
 * Kind of notebook; stored by ordinal.
 */
public enum NotebookType {
    LOCAL,
    EWS
}
