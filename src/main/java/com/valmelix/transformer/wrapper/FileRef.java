package com.valmelix.transformer.wrapper;

import java.io.File;
import java.io.IOException;

/**
 * A file of the wrapped app. Paths are the real ones: no storage jail maps them, so the path the
 * app sees and the external (raw) path are one.
 */
public class FileRef extends File {

    public FileRef(String path) {
        super(path);
    }

    public FileRef(File file) {
        super(file.getPath());
    }

    public FileRef(File parent, String child) {
        super(parent, child);
    }

    public FileRef(String parent, String child) {
        super(parent, child);
    }

    public static FileRef createTempFile(String prefix, String suffix, File directory) throws IOException {
        return new FileRef(File.createTempFile(prefix, suffix, directory));
    }

    /** The files of this folder as FileRefs, or null where File.listFiles gives null. */
    @Override
    public FileRef[] listFiles() {
        File[] files = super.listFiles();
        if (files == null) {
            return null;
        }
        FileRef[] refs = new FileRef[files.length];
        for (int i = 0; i < files.length; i++) {
            refs[i] = new FileRef(files[i]);
        }
        return refs;
    }

    /** The java.io.File that reaches the same file. */
    public File getFile() {
        return this;
    }

    /** The path outside the wrapper, as raw (non-wrapped) reads and native code take it. */
    public String getExternalPath() {
        return getAbsolutePath();
    }
}
