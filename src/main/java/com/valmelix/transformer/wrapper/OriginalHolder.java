package com.valmelix.transformer.wrapper;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * A file descriptor that the app was handed, kept as it came, with a random-access view of it.
 */
public class OriginalHolder {

    private final FileDescriptor orig;

    public OriginalHolder(FileDescriptor orig) {
        this.orig = orig;
    }

    public FileDescriptor getOrig() {
        return orig;
    }

    /** The descriptor as a MediaFile, read through when forRead, else written through. */
    public MediaFile getFile(boolean forRead) {
        return new MediaFile(forRead ? new FileInputStream(orig).getChannel() : new FileOutputStream(orig).getChannel(), orig);
    }
}
