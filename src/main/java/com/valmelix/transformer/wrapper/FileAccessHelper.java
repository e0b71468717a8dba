package com.valmelix.transformer.wrapper;

import java.io.IOException;

/** File access rules of the wrapper. */
public final class FileAccessHelper {

    private FileAccessHelper() {
    }

    /** Thrown when the wrapper refuses access to a file. */
    public static class AccessException extends IOException {
        public AccessException(String message) {
            super(message);
        }
    }
}
