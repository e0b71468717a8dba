package com.lormevio.notate.data.storage.db.converter;

import com.lormevio.notate.model.DateRange;

/**
 * Stores a DateRange as its ordinal; null stays null both ways.
 */
public class DateRangeConverter {

    public Integer convert(DateRange value) {
        return value == null ? null : value.ordinal();
    }

    public DateRange parse(Integer value) {
        return value == null ? null : DateRange.values()[value];
    }
}
