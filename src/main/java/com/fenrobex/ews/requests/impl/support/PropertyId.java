package com.fenrobex.ews.requests.impl.support;

/**
 * MAPI property ids (common property set) of a flagged item's task dates.
 */
public enum PropertyId {
    TaskStartDate(0x8104),
    TaskDueDate(0x8105),
    TaskCompleteDate(0x810F);

    private final int value;

    PropertyId(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
