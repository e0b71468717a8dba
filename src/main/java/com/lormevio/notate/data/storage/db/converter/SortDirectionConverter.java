package com.lormevio.notate.data.storage.db.converter;

import com.lormevio.notate.model.SortDirection;

/**
 * Stores a SortDirection as its ordinal; null stays null both ways.
 */
public class SortDirectionConverter {

    public Integer convert(SortDirection value) {
        return value == null ? null : value.ordinal();
    }

    public SortDirection parse(Integer value) {
        return value == null ? null : SortDirection.values()[value];
    }
}
