package com.valmelix.transformer.wrapper;

import java.io.File;
import java.io.FilenameFilter;

/** A FilenameFilter that hands the directory on as a FileRef. */
public abstract class FileRefFilter implements FilenameFilter {

    public abstract boolean accept(FileRef dir, String name);

    @Override
    public final boolean accept(File dir, String name) {
        return accept(dir instanceof FileRef ? (FileRef) dir : new FileRef(dir), name);
    }
}
