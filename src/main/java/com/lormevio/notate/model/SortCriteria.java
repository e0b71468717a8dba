package com.lormevio.notate.model;

/**
 * What a list is sorted by; stored by ordinal (preferences, smart folders, parcels).
 */
public enum SortCriteria {
    SORT_BY_NAME,
    SORT_BY_CREATED_DATE,
    SORT_BY_MODIFIED_DATE,
    SORT_BY_DUE_DATE,
    SORT_CUSTOM
}
