/*
 * Read-only view of a note: its row id and name.
 */
package com.lormevio.notate.model;

public interface IReadableNote {
    long getId();

    String getName();
}
