package com.valmelix.transformer.wrapper;

import android.net.Uri;

/**
 * The URIs under which a web view reads the app's files and providers. This build keeps the
 * files plain on disk and the authorities unrenamed, so a web view reads a URI as it is.
 */
public final class UriUtils {

    /** Base of pages the wrapper writes itself (the image viewer), so that they may show file: images. */
    public static final String BASE_URL = "file:///";

    private UriUtils() {
    }

    public static Uri rewriteUri(Uri uri) {
        return uri;
    }
}
