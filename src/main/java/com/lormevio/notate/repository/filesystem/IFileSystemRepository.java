/*
 * Declares the file access a repository must supply: resolving paths to FileRef objects and URIs,
 * opening input, output and random-access streams, and reaching cache, temp and root app storage.
 */
package com.lormevio.notate.repository.filesystem;

import android.net.Uri;

import com.valmelix.transformer.wrapper.FileRef;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IFileSystemRepository {
    FileRef getFile(String path);
    FileRef getFile(String path, FileRef fileRef);
    Uri getFileUri(FileRef file);
    FileRef getCacheDir();
    InputStream getFileInputStream(FileRef file) throws FileNotFoundException;
    OutputStream getFileOutputStream(FileRef photoPath) throws FileNotFoundException;
    /**
     * The access mode is passed through as a plain string, and failure to open is reported as
     * FileNotFoundException.
     */
    ISecureRandomAccessFile getRandomAccessFile(FileRef file, String mode) throws FileNotFoundException;
    FileRef secureFile(FileRef file);
    String getRootAppFilesPath();
    FileRef createTempFileInCache(String prefix, String suffix) throws IOException;
}
