package com.valmelix.transformer.wrapper;

import com.valmelix.transformer.wrapper.media.LazyFileDataSource;

/** A media data source that reads a descriptor the app was handed. */
public class OriginalHolderDataSource extends LazyFileDataSource {

    private final OriginalHolder holder;

    public OriginalHolderDataSource(OriginalHolder holder) {
        this.holder = holder;
    }

    @Override
    protected MediaFile openFile() {
        return holder.getFile(true);
    }
}
