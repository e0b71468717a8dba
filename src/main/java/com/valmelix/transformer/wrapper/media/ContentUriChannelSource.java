package com.valmelix.transformer.wrapper.media;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.valmelix.transformer.wrapper.AppStorage;
import com.valmelix.util.IoUtils;

import java.io.IOException;
import java.nio.channels.FileChannel;

class ContentUriChannelSource extends ChannelDataSource {

    private final Context context;
    private final Uri uri;
    private ParcelFileDescriptor descriptor;
    private FileChannel channel;

    ContentUriChannelSource(Context context, Uri uri) {
        // Holding the application context keeps this source from pinning a shorter-lived context
        // such as an Activity.
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    @Override
    protected synchronized FileChannel openChannel() throws IOException {
        // A released source throws here; otherwise a channel still set is reused, or a new one
        // is opened.
        checkNotReleased();
        if (channel == null) {
            // Channel is opened lazily from a read-only descriptor of the content URI
            descriptor = AppStorage.openFileDescriptor(
                    context.getContentResolver(), uri, "r");
            channel = channelOf(descriptor.getFileDescriptor());
        }
        return channel;
    }

    @Override
    public synchronized void release() {
        // The channel is closed before its descriptor. Both are nulled so a later openChannel
        // opens afresh.
        super.release();
        IoUtils.closeQuietly(channel);
        IoUtils.closeQuietly(descriptor);
        channel = null;
        descriptor = null;
    }
}
