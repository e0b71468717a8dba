/*
 * Opens a content Uri read-only through the application's ContentResolver when the base class asks
 * for its file, and closes that descriptor on release.
 */
package com.valmelix.transformer.wrapper;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.valmelix.transformer.wrapper.media.LazyFileDataSource;
import com.valmelix.util.IoUtils;

import java.io.FileNotFoundException;

public class UriDataSource extends LazyFileDataSource {

    private final Context context;
    private final Uri uri;

    public UriDataSource(Context context, Uri uri) {
        super();
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    /**
     * Kept so release can close it; both methods are synchronized on this source, so release never
     * runs while openFile is setting it.
     */
    private ParcelFileDescriptor descriptor;

    @Override
    protected synchronized MediaFile openFile() throws FileNotFoundException {
        descriptor = AppStorage.openFileDescriptor(context.getContentResolver(), uri, "r");
        return AppStorage.fromDescriptor(descriptor).getFile(true);
    }

    @Override
    public synchronized void release() {
        // The base class is released first, then the descriptor; resetting it to null makes a
        // second release a no-op here.
        super.release();
        if (descriptor != null) {
            IoUtils.closeQuietly(descriptor);
            descriptor = null;
        }
    }
}
