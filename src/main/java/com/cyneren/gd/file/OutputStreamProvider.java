package com.cyneren.gd.file;

import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * Opens the one file that a writer (such as the PDF writer) writes to; the caller closes the stream.
 */
public interface OutputStreamProvider {

    OutputStream getFileOutputStream() throws FileNotFoundException;
}
