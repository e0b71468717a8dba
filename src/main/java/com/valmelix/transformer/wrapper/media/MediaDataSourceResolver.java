package com.valmelix.transformer.wrapper.media;

import android.media.MediaDataSource;

/**
 * Resolves request paths to {@link MediaDataSource} instances.
 */
interface MediaDataSourceResolver {

    /**
     * Called to request {@link MediaDataSource} for the given path.
     *
     * @param path the path from http request.
     *
     * @return {@link MediaDataSource} instance or null if path is not found.
     */
    MediaDataSource resolve(String path);
}
