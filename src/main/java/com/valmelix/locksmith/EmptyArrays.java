package com.valmelix.locksmith;

/**
 * Empty arrays
 */
@SuppressWarnings("SameReturnValue")
public final class EmptyArrays {
    private EmptyArrays() {
    }

    /**
     * Returns an empty String array.
     *
     * @return an empty String array.
     */
    public static String[] emptyArray() {
        // Each call returns a new zero-length array, so callers never share an instance.
        return new String[] {};
    }
}
