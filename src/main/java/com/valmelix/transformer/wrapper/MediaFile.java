/*
 * Gives a random-access file the full DataInput and DataOutput method set. It routes each typed
 * read and write through a DataInputStream and a DataOutputStream whose byte streams call back
 * into this object's own read and write methods. The constructors pass a path, a FileRef, or an
 * open channel with its descriptor to the inherited init. Typed and raw calls therefore draw from
 * and feed one stream of bytes.
 */
package com.valmelix.transformer.wrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/**
 * The wrapper's random-access file: a file opened by path, or the channel of a descriptor that the
 * app was handed (see OriginalHolder).
 */
public class MediaFile extends PortableRandomAccessFile {

    /**
     * Adapter that presents this file as an InputStream. DataInputStream decodes multi-byte values
     * big-endian from the bytes it pulls through here.
     */
    private final DataInputStream dataIn = new DataInputStream(new InputStream() {
        @Override
        public int read() throws IOException {
            return MediaFile.this.read();
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            // Without this bulk override, each readFully or readUTF would fall back to
            // InputStream's default, which makes one read() call per byte.
            return MediaFile.this.read(buffer, offset, count);
        }
    });

    /**
     * Mirror adapter for output. DataOutputStream encodes values big-endian and pushes the bytes
     * through this object's write methods.
     */
    private final DataOutputStream dataOut = new DataOutputStream(new OutputStream() {
        @Override
        public void write(int oneByte) throws IOException {
            MediaFile.this.write(oneByte);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            // Bulk writes go straight through instead of being split into one write(int) call per
            // byte.
            MediaFile.this.write(buffer, offset, count);
        }
    });

    /**
     * A bare path is wrapped in a FileRef, so both public constructors share one init path.
     */
    public MediaFile(String path, String mode) throws FileNotFoundException {
        this(new FileRef(path), mode);
    }

    public MediaFile(FileRef file, String mode) throws FileNotFoundException {
        init(file, mode);
    }

    /**
     * Package-private, so only code in this package, such as OriginalHolder, can wrap a channel
     * that is already open together with its descriptor.
     */
    MediaFile(FileChannel channel, FileDescriptor descriptor) {
        init(channel, descriptor);
    }

    /** A plain RandomAccessFile over a FileRef. */
    public static class FileRandomAccess extends RandomAccessFile {
        /**
         * Opens the java.io.File behind the FileRef with the usual RandomAccessFile modes such as
         * r or rw. In r mode a missing file throws FileNotFoundException.
         */
        public FileRandomAccess(FileRef file, String mode) throws FileNotFoundException {
            super(file.getFile(), mode);
        }
    }

    /**
     * Each typed read delegates to dataIn, so its bytes come through read(). When read reports end
     * of input (-1) partway through a value, DataInputStream throws EOFException.
     */
    @Override public boolean readBoolean() throws IOException { return dataIn.readBoolean(); }
    @Override public byte readByte() throws IOException { return dataIn.readByte(); }
    @Override public int readUnsignedByte() throws IOException { return dataIn.readUnsignedByte(); }
    @Override public short readShort() throws IOException { return dataIn.readShort(); }
    @Override public int readUnsignedShort() throws IOException { return dataIn.readUnsignedShort(); }
    @Override public char readChar() throws IOException { return dataIn.readChar(); }
    @Override public int readInt() throws IOException { return dataIn.readInt(); }
    @Override public long readLong() throws IOException { return dataIn.readLong(); }
    @Override public float readFloat() throws IOException { return dataIn.readFloat(); }
    @Override public double readDouble() throws IOException { return dataIn.readDouble(); }
    /**
     * DataInputStream.readLine takes each byte as one character and stops at \n, \r or \r\n.
     */
    @SuppressWarnings("deprecation")
    @Override public String readLine() throws IOException { return dataIn.readLine(); }
    /**
     * Reads a two-byte unsigned length, then that many bytes of modified UTF-8. For example, "ab"
     * is stored as 00 02 61 62.
     */
    @Override public String readUTF() throws IOException { return dataIn.readUTF(); }
    /**
     * Each typed write delegates to dataOut, which sends big-endian bytes through write(). For
     * example, writeInt(1) writes 00 00 00 01.
     */
    @Override public void writeBoolean(boolean v) throws IOException { dataOut.writeBoolean(v); }
    @Override public void writeByte(int v) throws IOException { dataOut.writeByte(v); }
    @Override public void writeShort(int v) throws IOException { dataOut.writeShort(v); }
    @Override public void writeChar(int v) throws IOException { dataOut.writeChar(v); }
    @Override public void writeInt(int v) throws IOException { dataOut.writeInt(v); }
    @Override public void writeLong(long v) throws IOException { dataOut.writeLong(v); }
    @Override public void writeFloat(float v) throws IOException { dataOut.writeFloat(v); }
    @Override public void writeDouble(double v) throws IOException { dataOut.writeDouble(v); }
    /**
     * writeBytes keeps only the low eight bits of each char, while writeChars writes two bytes per
     * char.
     */
    @Override public void writeBytes(String s) throws IOException { dataOut.writeBytes(s); }
    @Override public void writeChars(String s) throws IOException { dataOut.writeChars(s); }
    @Override public void writeUTF(String s) throws IOException { dataOut.writeUTF(s); }
}
