package com.lormevio.notate.data.storage.db.converter;

import com.lormevio.notate.model.FolderClass;

/**
 * Stores a FolderClass as its ordinal; null stays null both ways.
 */
public class FolderClassConverter {

    public Integer convert(FolderClass value) {
        return value == null ? null : value.ordinal();
    }

    public FolderClass parse(Integer value) {
        return value == null ? null : FolderClass.values()[value];
    }
}
