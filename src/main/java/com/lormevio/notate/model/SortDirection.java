/*
 * Whether a sort runs ascending or descending; SortOrder parcels it by ordinal.
 */
package com.lormevio.notate.model;

public enum SortDirection {
    ASC,
    DESC
}
