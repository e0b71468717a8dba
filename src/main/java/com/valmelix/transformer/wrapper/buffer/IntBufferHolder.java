/*
 * Pins BufferHolder to IntBuffer, with int[] as the array type.
 */
package com.valmelix.transformer.wrapper.buffer;

import java.nio.IntBuffer;

public class IntBufferHolder extends BufferHolder<IntBuffer, int[]> {

    public IntBufferHolder(IntBuffer buffer) {
        super(buffer);
    }
}
