package com.cyneren.gd.file;

import com.valmelix.transformer.wrapper.FileRef;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the files the app keeps (plain or through the wrapper's secure streams).
 */
public interface StreamProvider {

    OutputStream getFileOutputStream(FileRef file) throws FileNotFoundException;

    InputStream getFileInputStream(FileRef file) throws FileNotFoundException;
}
