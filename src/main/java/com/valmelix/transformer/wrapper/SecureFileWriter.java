package com.valmelix.transformer.wrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/** Writes a file of the wrapped app (the file is created, or emptied if it exists). */
public class SecureFileWriter extends FileOutputStream {

    public SecureFileWriter(File file) throws FileNotFoundException {
        super(file);
    }

    public SecureFileWriter(String path) throws FileNotFoundException {
        super(path);
    }
}
