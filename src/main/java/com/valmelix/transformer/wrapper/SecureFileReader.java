package com.valmelix.transformer.wrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/** Reads a file of the wrapped app. */
public class SecureFileReader extends FileInputStream {

    public SecureFileReader(File file) throws FileNotFoundException {
        super(file);
    }
}
