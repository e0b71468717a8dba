/*
 * Pins BufferHolder to FloatBuffer, with float[] as the array type.
 */
package com.valmelix.transformer.wrapper.buffer;

import java.nio.FloatBuffer;

public class FloatBufferHolder extends BufferHolder<FloatBuffer, float[]> {

    public FloatBufferHolder(FloatBuffer buffer) {
        super(buffer);
    }
}
