package com.sytevel.richtexteditor.span.list.marker;

/**
 * The mark at the start of a list item (bullet, number, checkbox).
 */
public interface ListMark {
    /**
     * Width the continuation lines of the item are indented by.
     */
    int getWidth();
}
