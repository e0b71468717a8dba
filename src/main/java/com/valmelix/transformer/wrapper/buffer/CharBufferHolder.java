/*
 * Pins BufferHolder to CharBuffer, with char[] as the array type.
 */
package com.valmelix.transformer.wrapper.buffer;

import java.nio.CharBuffer;

public class CharBufferHolder extends BufferHolder<CharBuffer, char[]> {

    public CharBufferHolder(CharBuffer buffer) {
        super(buffer);
    }
}
