/*
 * Connects holder objects (ByteBufferHolder, CharBufferHolder, IntBufferHolder and the rest) to
 * platform APIs that take java.nio buffers: charset coding, SSLEngine, MessageDigest, Cipher,
 * Bitmap pixel copies and OpenGL ES calls. Most methods pass holders through the get*Buffer
 * helpers near the end of the class. With those helpers, a null holder goes on as a null buffer,
 * and a holder whose getBuffer() returns null throws UnsupportedOperationException. The class also
 * adapts between ReadableByteStream/WritableByteStream and NIO channels, unwrapping an existing
 * adapter instead of stacking a second one. No state is kept, so calls can come in any order.
 */
package com.valmelix.transformer.wrapper.buffer;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.security.MessageDigest;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

public final class BufferUtils {
	private BufferUtils() {}
	
	public static boolean isSupported() {
		return false;
	}
	
	
	/**
	 * Charset.encode replaces malformed or unmappable characters with the charset's replacement
	 * bytes instead of throwing; use encodeFully for strict coding.
	 */
	public static ByteBufferHolder encodeString(Charset charset, String string) {
		return new ByteBufferHolder(charset.encode(string));
	}
	
	
	/**
	 * A null holder is not accepted here, because in.getBuffer() is called on it directly; only a
	 * holder with a null buffer gets the UnsupportedOperationException. Like Charset.encode,
	 * Charset.decode substitutes replacement characters rather than failing.
	 */
	public static CharBufferHolder decode(Charset charset, ByteBufferHolder in) {
		if (in.getBuffer() == null)
			throw new UnsupportedOperationException();
		return new CharBufferHolder(charset.decode(in.getBuffer()));
	}
	public static ByteBufferHolder encode(Charset charset, CharBufferHolder in) {
		if (in.getBuffer() == null)
			throw new UnsupportedOperationException();
		return new ByteBufferHolder(charset.encode(in.getBuffer()));
	}
	
	/**
	 * Returns the number of chars put into the buffer, or -1 once the reader is at end of stream.
	 */
	public static int readInto(Reader reader, CharBufferHolder buffer) throws IOException {
		if (buffer.getBuffer() == null)
			throw new UnsupportedOperationException();
		return reader.read(buffer.getBuffer());
	}
	/**
	 * Incremental decode: pass endOfInput=false while more bytes may come, and true on the last
	 * call. Then call flushDecoder with the same output. An OVERFLOW result means out is full and
	 * must be drained before calling again; UNDERFLOW means more input is needed.
	 */
	public static CoderResult decodeInto(CharsetDecoder decoder, ByteBufferHolder in, CharBufferHolder out, boolean endOfInput) {
		if (in.getBuffer() == null || out.getBuffer() == null)
			throw new UnsupportedOperationException();
		return decoder.decode(in.getBuffer(), out.getBuffer(), endOfInput);
	}
	/**
	 * Unlike decode above, CharsetDecoder.decode reports malformed or unmappable input as a
	 * CharacterCodingException instead of replacing it.
	 */
	public static CharBufferHolder decodeFully(CharsetDecoder decoder, ByteBufferHolder in) throws CharacterCodingException {
		if (in.getBuffer() == null)
			throw new UnsupportedOperationException();
		return new CharBufferHolder(decoder.decode(in.getBuffer()));
	}
	public static CoderResult flushDecoder(CharsetDecoder decoder, CharBufferHolder out) {
		if (out.getBuffer() == null)
			throw new UnsupportedOperationException();
		return decoder.flush(out.getBuffer());
	}
	/**
	 * Mirrors decodeInto: call repeatedly with endOfInput=false, once with true, and finally
	 * flushEncoder to emit any bytes still held in the encoder.
	 */
	public static CoderResult encodeInto(CharsetEncoder encoder, CharBufferHolder in, ByteBufferHolder out, boolean endOfInput) {
		if (in.getBuffer() == null || out.getBuffer() == null)
			throw new UnsupportedOperationException();
		return encoder.encode(in.getBuffer(), out.getBuffer(), endOfInput);
	}
	public static ByteBufferHolder encodeFully(CharsetEncoder encoder, CharBufferHolder in) throws CharacterCodingException {
		if (in.getBuffer() == null)
			throw new UnsupportedOperationException();
		return new ByteBufferHolder(encoder.encode(in.getBuffer()));
	}
	public static CoderResult flushEncoder(CharsetEncoder encoder, ByteBufferHolder out) {
		if (out.getBuffer() == null)
			throw new UnsupportedOperationException();
		return encoder.flush(out.getBuffer());
	}
	public static SSLEngineResult unwrap(SSLEngine engine, ByteBufferHolder in, ByteBufferHolder out) throws SSLException {
		return engine.unwrap(getByteBuffer(in), getByteBuffer(out));
	}
	/**
	 * A null array is passed on as null. Otherwise each holder is unwrapped in order, so the
	 * engine consumes the sources as one gathered sequence into the single output buffer.
	 */
	public static SSLEngineResult wrapAll(SSLEngine engine, ByteBufferHolder[] in, ByteBufferHolder out) throws SSLException {
		ByteBuffer[] b = null;
		
		if (in != null) {
			b = new ByteBuffer[in.length];
			for (int i = 0; i < in.length; i++)
				b[i] = getByteBuffer(in[i]);
		}
		
		return engine.wrap(b, getByteBuffer(out));
	}
	public static SSLEngineResult wrap(SSLEngine engine, ByteBufferHolder in, ByteBufferHolder out) throws SSLException {
		return engine.wrap(getByteBuffer(in), getByteBuffer(out));
	}
	public static void update(MessageDigest digest, ByteBufferHolder input) {
		digest.update(getByteBuffer(input));
	}
	/**
	 * Returns the number of bytes stored in output; output must have at least that many bytes
	 * remaining, or the cipher throws ShortBufferException.
	 */
	public static int doFinal(Cipher cipher, ByteBufferHolder input, ByteBufferHolder output) throws 
			ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		return cipher.doFinal(getByteBuffer(input), getByteBuffer(output));
	}
	
	
	public static WritableByteStream wrapOutput(OutputStream stream) {
		return toWritableStream(Channels.newChannel(stream));
	}
	public static ReadableByteStream wrapInput(InputStream stream) {
		return toReadableStream(Channels.newChannel(stream));
	}
	/**
	 * Goes through toReadableChannel, so a stream that came from wrapInput yields its original
	 * channel rather than an extra adapter layer.
	 */
	public static InputStream toInputStream(ReadableByteStream input) {
		return Channels.newInputStream(toReadableChannel(input));
	}
	
	
	/**
	 * Unlike copyPixelsTo, which goes through getBuffer, this method calls getBuffer() on the
	 * holder directly, so a null holder is not turned into a null buffer here.
	 */
	public static void copyPixelsFrom(Bitmap bitmap, BufferHolder<?, ?> buffer) {
		if (buffer.getBuffer() != null) {
			bitmap.copyPixelsFromBuffer(buffer.getBuffer());
			return;
		}
		
		throw new UnsupportedOperationException();
	}
	public static void copyPixelsTo(Bitmap bitmap, BufferHolder<?, ?> buffer) {
		bitmap.copyPixelsToBuffer(getBuffer(buffer));
	}
	
	
	/**
	 * GL reads the attribute data from this buffer later, at draw time, so the holder's buffer
	 * must stay reachable and unchanged until drawing; the Android binding expects a direct buffer
	 * for this call.
	 */
	public static void vertexAttribPointer(int index, int size, int type, boolean normalized, int stride, BufferHolder<?, ?> buffer) {
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, getBuffer(buffer));
	}
	/**
	 * size is in bytes. With a null holder, getBuffer yields null, and GL allocates size bytes of
	 * uninitialized storage for the bound buffer object.
	 */
	public static void bufferDataGles(int target, int size, BufferHolder<?, ?> buffer, int usage) {
		GLES20.glBufferData(target, size, getBuffer(buffer), usage);
	}
	/**
	 * coords supplies x, y, z, width and height, five values read from the buffer's position.
	 */
	public static void drawTexfv(GL11Ext gl, FloatBufferHolder coords) {
		gl.glDrawTexfvOES(getFloatBuffer(coords));
	}
	public static void bufferData(GL11 gl, int target, int size, BufferHolder<?, ?> buffer, int usage) {
		gl.glBufferData(target, size, getBuffer(buffer), usage);
	}
	public static void drawTexxv(GL11Ext gl, IntBufferHolder coords) {
		gl.glDrawTexxvOES(getIntBuffer(coords));
	}
	public static void clipPlanef(GL11 gl, int plane, FloatBufferHolder equation) {
		gl.glClipPlanef(plane, getFloatBuffer(equation));
	}
	/**
	 * The x-suffixed calls take 16.16 fixed-point ints, so 1.0 is passed as 65536 and 0.5 as
	 * 32768.
	 */
	public static void lightModelxv(GL10 gl, int pname, IntBufferHolder params) {
		gl.glLightModelxv(pname, getIntBuffer(params));
	}
	public static void normalPointer(GL10 gl, int type, int stride, BufferHolder<?, ?> pointer) {
		gl.glNormalPointer(type, stride, getBuffer(pointer));
	}
	public static void texParameteriv(GL11 gl, int target, int pname, IntBufferHolder params) {
		gl.glTexParameteriv(target, pname, getIntBuffer(params));
	}
	public static void drawElements(GL10 gl, int mode, int count, int type, BufferHolder<?, ?> indices) {
		gl.glDrawElements(mode, count, type, getBuffer(indices));
	}
	public static void lightxv(GL10 gl, int light, int pname, IntBufferHolder params) {
		gl.glLightxv(light, pname, getIntBuffer(params));
	}
	/**
	 * mantissa and exponent each receive 16 entries for the current matrix; the returned int is
	 * the extension's status bitfield, not a count.
	 */
	public static int queryMatrixx(GL10Ext gl, IntBufferHolder mantissa, IntBufferHolder exponent) {
		return gl.glQueryMatrixxOES(getIntBuffer(mantissa), getIntBuffer(exponent));
	}
	public static void drawTexsv(GL11Ext gl, ShortBufferHolder coords) {
		gl.glDrawTexsvOES(getShortBuffer(coords));
	}
	public static void drawTexiv(GL11Ext gl, IntBufferHolder coords) {
		gl.glDrawTexivOES(getIntBuffer(coords));
	}
	/**
	 * m must hold 16 floats in column-major order, starting at the buffer's position.
	 */
	public static void loadMatrixf(GL10 gl, FloatBufferHolder m) {
		gl.glLoadMatrixf(getFloatBuffer(m));
	}
	public static void texCoordPointer(GL10 gl, int size, int type, int stride, BufferHolder<?, ?> pointer) {
		gl.glTexCoordPointer(size, type, stride, getBuffer(pointer));
	}
	public static void vertexPointer(GL10 gl, int size, int type, int stride, BufferHolder<?, ?> pointer) {
		gl.glVertexPointer(size, type, stride, getBuffer(pointer));
	}
	public static void lightModelfv(GL10 gl, int pname, FloatBufferHolder params) {
		gl.glLightModelfv(pname, getFloatBuffer(params));
	}
	/**
	 * offset and size are byte counts into the bound buffer object; offset + size must not pass
	 * the size given to bufferData.
	 */
	public static void bufferSubData(GL11 gl, int target, int offset, int size, BufferHolder<?, ?> data) {
		gl.glBufferSubData(target, offset, size, getBuffer(data));
	}
	public static void fogxv(GL10 gl, int pname, IntBufferHolder params) {
		gl.glFogxv(pname, getIntBuffer(params));
	}
	public static void materialxv(GL10 gl, int face, int pname, IntBufferHolder params) {
		gl.glMaterialxv(face, pname, getIntBuffer(params));
	}
	public static void texEnvxv(GL10 gl, int target, int pname, IntBufferHolder params) {
		gl.glTexEnvxv(target, pname, getIntBuffer(params));
	}
	public static void lightfv(GL10 gl, int light, int pname, FloatBufferHolder params) {
		gl.glLightfv(light, pname, getFloatBuffer(params));
	}
	public static void loadMatrixx(GL10 gl, IntBufferHolder m) {
		gl.glLoadMatrixx(getIntBuffer(m));
	}
	/**
	 * Reads n texture names from the buffer's position, so at least n ints must remain.
	 */
	public static void deleteTextures(GL10 gl, int n, IntBufferHolder textures) {
		gl.glDeleteTextures(n, getIntBuffer(textures));
	}
	public static void texImage2D(GL10 gl, int target, int level, int internalformat, int width, int height, 
			int border, int format, int type, BufferHolder<?, ?> pixels) {
		gl.glTexImage2D(target, level, internalformat, width, height, border, format, type, getBuffer(pixels));
	}
	public static void compressedTexImage2D(GL10 gl, int target, int level, int internalformat, int width, int height, 
			int border, int imageSize, BufferHolder<?, ?> data) {
		gl.glCompressedTexImage2D(target, level, internalformat, width, height, border, imageSize, getBuffer(data));
	}
	public static void clipPlanex(GL11 gl, int plane, IntBufferHolder equation) {
		gl.glClipPlanex(plane, getIntBuffer(equation));
	}
	public static void compressedTexSubImage2D(GL10 gl, int target, int level, int xoffset, int yoffset, int width, int height, 
			int format, int imageSize, BufferHolder<?, ?> data) {
		gl.glCompressedTexSubImage2D(target, level, xoffset, yoffset, width, height, format, imageSize, getBuffer(data));
	}
	public static void deleteBuffers(GL11 gl, int n, IntBufferHolder buffers) {
		gl.glDeleteBuffers(n, getIntBuffer(buffers));
	}
	public static void colorPointer(GL10 gl, int size, int type, int stride, BufferHolder<?, ?> pointer) {
		gl.glColorPointer(size, type, stride, getBuffer(pointer));
	}
	public static void texSubImage2D(GL10 gl, int target, int level, int xoffset, int yoffset, int width, int height, 
			int format, int type, BufferHolder<?, ?> pixels) {
		gl.glTexSubImage2D(target, level, xoffset, yoffset, width, height, format, type, getBuffer(pixels));
	}
	/**
	 * GL writes n new buffer names starting at the buffer's position; the buffer needs n ints
	 * remaining.
	 */
	public static void genBuffers(GL11 gl, int n, IntBufferHolder buffers) {
		gl.glGenBuffers(n, getIntBuffer(buffers));
	}
	public static void getIntegerv(GL10 gl, int pname, IntBufferHolder params) {
		gl.glGetIntegerv(pname, getIntBuffer(params));
	}
	public static void texEnvfv(GL10 gl, int target, int pname, FloatBufferHolder params) {
		gl.glTexEnvfv(target, pname, getFloatBuffer(params));
	}
	/**
	 * The buffer must have room for width × height pixels in the given format and type, e.g. 64 ×
	 * 64 RGBA/UNSIGNED_BYTE needs 16384 bytes.
	 */
	public static void readPixels(GL10 gl, int x, int y, int width, int height, int format, int type, BufferHolder<?, ?> pixels) {
		gl.glReadPixels(x, y, width, height, format, type, getBuffer(pixels));
	}
	public static void materialfv(GL10 gl, int face, int pname, FloatBufferHolder params) {
		gl.glMaterialfv(face, pname, getFloatBuffer(params));
	}
	public static void multMatrixx(GL10 gl, IntBufferHolder m) {
		gl.glMultMatrixx(getIntBuffer(m));
	}
	public static void fogfv(GL10 gl, int pname, FloatBufferHolder params) {
		gl.glFogfv(pname, getFloatBuffer(params));
	}
	public static void genTextures(GL10 gl, int n, IntBufferHolder textures) {
		gl.glGenTextures(n, getIntBuffer(textures));
	}
	public static void multMatrixf(GL10 gl, FloatBufferHolder m) {
		gl.glMultMatrixf(getFloatBuffer(m));
	}
	
	
	/**
	 * Shared unwrapping rule: null in gives null out, while a non-null holder must expose a
	 * buffer. For example, getBuffer(null) returns null, but a holder whose getBuffer() is null
	 * throws UnsupportedOperationException.
	 */
	public static Buffer getBuffer(BufferHolder<?, ?> value) {
		if (value == null)
			return null;
		
		Buffer b = value.getBuffer();
		
		if (b == null)
			throw new UnsupportedOperationException();
		
		return b;
	}
	public static ByteBuffer getByteBuffer(ByteBufferHolder value) {
		if (value == null)
			return null;
		
		ByteBuffer b = value.getBuffer();
		
		if (b == null)
			throw new UnsupportedOperationException();
		
		return b;
	}
	/**
	 * Builds an array of the same length, unwrapping element by element, so null elements stay
	 * null and a holder with no buffer throws partway through.
	 */
	public static ByteBuffer[] getByteBuffers(ByteBufferHolder[] value) {
		if (value == null)
			return null;
		
		ByteBuffer[] b = new ByteBuffer[value.length];
		
		for (int i = 0; i < value.length; i++)
			b[i] = getByteBuffer(value[i]);
		
		return b;
	}
	public static FloatBuffer getFloatBuffer(FloatBufferHolder value) {
		if (value == null)
			return null;
		
		FloatBuffer b = value.getBuffer();
		
		if (b == null)
			throw new UnsupportedOperationException();
		
		return b;
	}
	public static IntBuffer getIntBuffer(IntBufferHolder value) {
		if (value == null)
			return null;
		
		IntBuffer b = value.getBuffer();
		
		if (b == null)
			throw new UnsupportedOperationException();
		
		return b;
	}
	public static ShortBuffer getShortBuffer(ShortBufferHolder value) {
		if (value == null)
			return null;
		
		ShortBuffer b = value.getBuffer();
		
		if (b == null)
			throw new UnsupportedOperationException();
		
		return b;
	}
	/**
	 * Round trip: toReadableChannel(toReadableStream(ch)) returns ch itself, because the
	 * ChannelStream's stored channel is handed back instead of being wrapped in a StreamChannel.
	 */
	public static ReadableByteChannel toReadableChannel(ReadableByteStream input) {
		if (input == null)
			return null;
		// unwrap instead of double-wrapping a stream that already adapts a channel
		if (input instanceof ChannelStream)
			return ((ChannelStream)input).channel;
		
		return new StreamChannel(input);
	}
	/**
	 * The mirror case: a StreamChannel built from a stream s gives back s itself, so
	 * toReadableStream(toReadableChannel(s)) is s.
	 */
	public static ReadableByteStream toReadableStream(ReadableByteChannel input) {
		if (input == null)
			return null;
		// unwrap instead of double-wrapping a channel that already adapts a stream
		if (input instanceof StreamChannel)
			return ((StreamChannel)input).stream;
		
		return new ChannelStream(input);
	}
	/**
	 * Wraps the channel in an anonymous adapter that holds nothing but the channel. Unlike the
	 * readable direction, there is no check for an existing adapter, so each call adds a new
	 * wrapper.
	 */
	public static WritableByteStream toWritableStream(final WritableByteChannel input) {
		if (input == null)
			return null;
		
		return new WritableByteStream() {
			@Override
			public boolean isOpen() {
				return input.isOpen();
			}
			@Override
			public void close() throws IOException {
				input.close();
			}
			@Override
			public int write(ByteBufferHolder in) throws IOException {
				// The holder is unwrapped through getByteBuffer, so a null holder reaches the
				// channel as a null buffer.
				return input.write(getByteBuffer(in));
			}
		};
	}
	
	
	/**
	 * Presents a ReadableByteStream as a ReadableByteChannel; isOpen and close go straight to the
	 * stream.
	 */
	private static final class StreamChannel implements ReadableByteChannel {
		/**
		 * Read by toReadableStream to return the wrapped stream instead of adapting it again.
		 */
		private ReadableByteStream stream;
		
		
		private StreamChannel(ReadableByteStream channel) {
			this.stream = channel;
		}
		
		
		@Override
		public boolean isOpen() {
			return this.stream.isOpen();
		}
		@Override
		public void close() throws IOException {
			this.stream.close();
		}
		@Override
		public int read(ByteBuffer dst) throws IOException {
			// Each read wraps dst in a new holder, so no holder outlives the call; the return
			// value is the stream's count, as a channel read expects.
			return this.stream.read(new ByteBufferHolder(dst));
		}
	}
	/**
	 * The inverse adapter: presents a ReadableByteChannel as a ReadableByteStream, with isOpen and
	 * close passed straight to the channel.
	 */
	private static final class ChannelStream implements ReadableByteStream {
		/**
		 * Read by toReadableChannel to return the original channel instead of wrapping this
		 * adapter again.
		 */
		private ReadableByteChannel channel;
		
		
		private ChannelStream(ReadableByteChannel channel) {
			this.channel = channel;
		}
		
		
		@Override
		public boolean isOpen() {
			return this.channel.isOpen();
		}
		@Override
		public void close() throws IOException {
			this.channel.close();
		}
		@Override
		public int read(ByteBufferHolder in) throws IOException {
			// getByteBuffer turns a null holder into a null buffer and rejects a holder with no
			// buffer before the channel is touched.
			return this.channel.read(getByteBuffer(in));
		}
	}
}
