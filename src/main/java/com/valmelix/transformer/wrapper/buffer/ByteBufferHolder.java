/*
 * Pins BufferHolder to ByteBuffer, with byte[] as the array type.
 */
package com.valmelix.transformer.wrapper.buffer;

import java.nio.ByteBuffer;

public class ByteBufferHolder extends BufferHolder<ByteBuffer, byte[]> {

    public ByteBufferHolder(ByteBuffer buffer) {
        super(buffer);
    }
}
