package com.lormevio.notate.data.storage.db.converter;

import com.lormevio.notate.model.SortCriteria;

/**
 * Stores a SortCriteria as its ordinal; null stays null both ways.
 */
public class SortCriteriaConverter {

    public Integer convert(SortCriteria value) {
        return value == null ? null : value.ordinal();
    }

    public SortCriteria parse(Integer value) {
        return value == null ? null : SortCriteria.values()[value];
    }
}
