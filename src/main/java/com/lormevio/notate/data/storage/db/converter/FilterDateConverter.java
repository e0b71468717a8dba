package com.lormevio.notate.data.storage.db.converter;

import com.lormevio.notate.model.FilterDate;

/**
 * Stores a FilterDate as its ordinal; null stays null both ways.
 */
public class FilterDateConverter {

    public Integer convert(FilterDate value) {
        return value == null ? null : value.ordinal();
    }

    public FilterDate parse(Integer value) {
        return value == null ? null : FilterDate.values()[value];
    }
}
