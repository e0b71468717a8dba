package com.valmelix.transformer.wrapper.buffer;

import java.io.Closeable;
import java.io.IOException;

/** A writable byte channel that writes from the wrapper's buffer holders. */
public interface WritableByteStream extends Closeable {

    boolean isOpen();

    int write(ByteBufferHolder in) throws IOException;
}
