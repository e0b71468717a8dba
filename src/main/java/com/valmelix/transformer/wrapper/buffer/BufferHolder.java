package com.valmelix.transformer.wrapper.buffer;

import java.nio.Buffer;

/**
 * A java.nio buffer as the wrapper hands it around (B the buffer's type, A its backing array's);
 * the buffer may be null.
 */
public class BufferHolder<B extends Buffer, A> {

    private final B buffer;

    public BufferHolder(B buffer) {
        this.buffer = buffer;
    }

    public B getBuffer() {
        return buffer;
    }
}
