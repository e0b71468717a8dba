package com.valmelix.transformer.wrapper.buffer;

import java.io.Closeable;
import java.io.IOException;

/** A readable byte channel that reads into the wrapper's buffer holders. */
public interface ReadableByteStream extends Closeable {

    boolean isOpen();

    int read(ByteBufferHolder in) throws IOException;
}
