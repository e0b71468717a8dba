/*
 * Stream and file copy helpers that close their resources on the failure path while still
 * rethrowing the original IOException. copy streams data in chunks and leaves both streams open.
 * copyAndClose wraps copy and closes both streams. copyFile copies a whole file between two
 * MediaFile.FileRandomAccess handles through their FileChannels.
 */
package com.cyneren.framework.utils;

import com.valmelix.transformer.wrapper.FileRef;
import com.valmelix.transformer.wrapper.MediaFile;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class IOUtils {

    public static void copy(InputStream source, OutputStream target) throws IOException {
        // A read may return fewer bytes than the buffer holds, so only len bytes are written each
        // pass. For example, a 5000-byte stream is written as 2048, 2048, then 904.
        byte[] buf = new byte[2048];
        int len;
        while ((len = source.read(buf)) != -1) {
            target.write(buf, 0, len);
        }
    }

    /**
     * Swallows close failures so cleanup inside a catch block cannot replace the exception that is
     * about to be rethrown.
     */
    static void closeSilently(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException t) {
            // do nothing
        }
    }

    /**
     * On success the streams are closed normally, so close errors propagate. On any failure both
     * are closed quietly and the first IOException is rethrown.
     */
    static void copyAndClose(InputStream source, OutputStream target) throws IOException {
        try {
            copy(source, target);
            source.close();
            target.close();
        } catch (IOException t) {
            closeSilently(source);
            closeSilently(target);
            throw t;
        }
    }

    static void copyFile(FileRef source, FileRef target) throws IOException {
        RandomAccessFile in = new MediaFile.FileRandomAccess(source, "r");
        RandomAccessFile out;
        // If opening the target fails, the source is already open and must be closed here, because
        // the outer try below has not been entered yet.
        try {
            out = new MediaFile.FileRandomAccess(target, "rw");
        } catch (IOException e) {
            closeSilently(in);
            throw e;
        }

        try {
            FileChannel sourceChannel = in.getChannel();
            FileChannel targetChannel = out.getChannel();

            try {
                // Requests the whole source, from position 0 for in.length() bytes, in a single
                // call.
                sourceChannel.transferTo(0, in.length(), targetChannel);
                sourceChannel.close();
                targetChannel.close();
            } catch (IOException e) {
                closeSilently(sourceChannel);
                closeSilently(targetChannel);
                throw e;
            }
            in.close();
            out.close();
        } catch (IOException e) {
            closeSilently(in);
            closeSilently(out);
            throw e;
        }
    }
}
