package com.valmelix.transformer.wrapper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Writes text to a file of the wrapped app, appending or from the start. */
public class TextFileWriter extends FileWriter {

    public TextFileWriter(File file, boolean append) throws IOException {
        super(file, append);
    }
}
