/*
 * Pins BufferHolder to ShortBuffer, with short[] as the array type.
 */
package com.valmelix.transformer.wrapper.buffer;

import java.nio.ShortBuffer;

public class ShortBufferHolder extends BufferHolder<ShortBuffer, short[]> {

    public ShortBufferHolder(ShortBuffer buffer) {
        super(buffer);
    }
}
