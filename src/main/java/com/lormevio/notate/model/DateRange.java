package com.lormevio.notate.model;

/**
 * The span a smart folder's date filter accepts.
 */
public enum DateRange {
    PAST_DUE,
    TODAY,
    THIS_WEEK,
    THIS_MONTH
}
