package com.lormevio.notate.model;

/**
 * Task priority; stored by ordinal in task_importance.
 */
public enum Importance {
    Low,
    Normal,
    High;

    /** Reads the Exchange spelling ("Low", "Normal", "High"); anything else is Normal. */
    public static Importance fromString(String value) {
        for (Importance i : values()) {
            if (i.name().equalsIgnoreCase(value)) {
                return i;
            }
        }
        return Normal;
    }
}
