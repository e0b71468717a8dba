/*
 * Gives one RandomAccessFile-like API over either a FileChannel with its FileDescriptor or a
 * java.io.RandomAccessFile, chosen by which init overload ran last. Every operation checks
 * mFileChannel first: non-null means channel mode, null means the RandomAccessFile is used. One
 * init must run before any other call; with neither set, the RandomAccessFile branch throws
 * NullPointerException. Reads, writes, seeks and locks all act on the same file position and
 * state.
 */
package com.valmelix.transformer.wrapper;

import java.io.Closeable;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public abstract class PortableRandomAccessFile implements Closeable, DataInput, DataOutput {
    PortableRandomAccessFile() {
    }

    /**
     * Channel mode: the channel and its descriptor are stored together and any RandomAccessFile
     * reference is dropped.
     */
    public void init(FileChannel mFileChannel, FileDescriptor mFileChannelFD) {
        this.mFileChannel = mFileChannel;
        this.mFileChannelFD = mFileChannelFD;
        this.mOrigRAF = null;
    }

    public void init(FileRef dFile, String mode)
            throws FileNotFoundException {
        // A FileRef with no backing File is reported as FileNotFoundException before anything is
        // opened; the RandomAccessFile constructor can also throw it for a missing file or a bad
        // mode.
        if (dFile.getFile() == null) {
            throw new FileNotFoundException("File: " + dFile);
        }
        mFileChannel = null;
        mOrigRAF = new RandomAccessFile(dFile.getFile(), mode);
    }

    public FileDescriptor getOrigFD() {
        try {
            // In RandomAccessFile mode an IOException from getFD is swallowed and null is returned
            // instead.
            return mFileChannel == null ? mOrigRAF.getFD() : mFileChannelFD;
        } catch (IOException e) {
            return null;
        }
    }

    FileChannel getInternalChannel() {
        return mFileChannel != null ? mFileChannel : mOrigRAF
                .getChannel();
    }

    private FileDescriptor mFileChannelFD;
    private FileChannel mFileChannel;
    private RandomAccessFile mOrigRAF;

    /**
     * tryLock returns null when another program holds an overlapping lock, while lock blocks until
     * the region is free; pos and len select the region and shared picks a shared or exclusive
     * lock.
     */
    FileLock lock(boolean isTryLock, long pos, long len, boolean shared)
            throws IOException {
        FileChannel channel = getInternalChannel();
        if (channel == null) {
            throw new IOException("null channel in FPRandomAccessFile");
        } else if (isTryLock) {
            return channel.tryLock(pos, len, shared);
        } else {
            return channel.lock(pos, len, shared);
        }
    }

    public void flush(boolean flushDev) throws IOException {
        if (mFileChannel != null) {
            // flushDev is FileChannel.force's metadata flag: true also forces file metadata to
            // storage, false only the content.
            mFileChannel.force(flushDev);
        } else {
            mOrigRAF.getChannel().force(flushDev);
        }
    }

    /**
     * Reads a single byte, or returns -1 at the end of the file.
     */
    public int read() throws IOException {
        if (mFileChannel != null) {
            ByteBuffer buf = ByteBuffer.allocate(1);
            int b1 = mFileChannel.read(buf);
            // A count below 1 covers both end of stream (-1) and a read of zero bytes; each is
            // reported as -1.
            if (b1 < 1) {
                return -1;
            }
            buf.rewind();
            // Masking with 0xFF turns the signed byte into 0..255, so a stored 0xFF returns 255
            // rather than -1, keeping -1 free for end of file.
            return buf.get() & 0xFF;
        } else {
            return mOrigRAF.read();
        }
    }

    /**
     * Reads up to {@code byteCount} bytes into {@code buffer} starting at
     * {@code byteOffset}.
     */
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // Null buffer, negative offset or count, or offset plus count past the array end throw
        // before any I/O; example: length 10, offset 8, count 3 fails because 11 > 10.
        if (buffer == null) {
            throw new NullPointerException();
        } else if (byteOffset < 0 || byteCount < 0
                || byteOffset + byteCount > buffer.length) {
            throw new IndexOutOfBoundsException();
        } else if (byteCount == 0) {
            return 0;
        }

        if (mFileChannel != null) {
            ByteBuffer buf = ByteBuffer.allocate(byteCount);

            // The channel's count is returned as is, so -1 at end of stream passes straight
            // through to the caller.
            int bytesRead = mFileChannel.read(buf);
            buf.rewind();
            buf.get(buffer, byteOffset, byteCount);
            return bytesRead;

        } else {
            return mOrigRAF.read(buffer, byteOffset, byteCount);
        }
    }

    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    public int available() throws IOException {
        if (mFileChannel != null) {
            // Bytes from the current position to the end of the file, narrowed to int.
            return (int) (mFileChannel.size() - mFileChannel.position());
        } else {
            return (int) (mOrigRAF.length() - mOrigRAF.getFilePointer());
        }
    }

    @Override
    public void write(int oneByte) throws IOException {
        if (mFileChannel != null) {
            ByteBuffer buf = ByteBuffer.allocate(1);
            // Only the low 8 bits of oneByte are kept, as DataOutput.write(int) requires.
            buf.put((byte) oneByte);
            // flip sets the limit to 1 and the position to 0; without it the buffer would show no
            // remaining bytes and nothing would be written.
            buf.flip();
            mFileChannel.write(buf);
        } else {
            mOrigRAF.write(oneByte);
        }
    }

    @Override
    public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (buffer == null) {
            throw new NullPointerException();
        } else if (byteOffset < 0 || byteCount < 0
                || byteOffset + byteCount > buffer.length) {
            throw new IndexOutOfBoundsException();
        } else if (byteCount == 0) {
            return;
        }

        if (mFileChannel != null) {
            // wrap shares the caller's array with position byteOffset and limit byteOffset plus
            // byteCount, so no copy is made.
            ByteBuffer buf = ByteBuffer.wrap(buffer, byteOffset, byteCount);
            mFileChannel.write(buf);
        } else {
            mOrigRAF.write(buffer, byteOffset, byteCount);
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    public long getFilePointer() throws IOException {
        return mFileChannel != null ? mFileChannel.position() : mOrigRAF.getFilePointer();
    }

    public void seek(long offset) throws IOException {
        if (mFileChannel != null) {
            // A channel position past the end is allowed; the file grows only when a later write
            // lands there.
            mFileChannel.position(offset);
        } else {
            mOrigRAF.seek(offset);
        }
    }


    public long length() throws IOException {
        return mFileChannel != null ? mFileChannel.size() : mOrigRAF.length();
    }

    public void setLength(long newLength) throws IOException {
        if (mFileChannel != null) {
            mFileChannel.truncate(newLength);
        } else {
            mOrigRAF.setLength(newLength);
        }
    }

    /**
     * Closes the channel if one is set, otherwise the underlying
     * {@link RandomAccessFile}.
     */
    @Override
    public void close() throws IOException {
        // Only the active one of the two is closed.
        if (mFileChannel != null) {
            mFileChannel.close();
        } else {
            mOrigRAF.close();
        }
    }
    @Override
    public void readFully(byte[] buffer, int byteOffset,
                          int byteCount) throws IOException {
        // One read call must return exactly byteCount; a shorter count, or -1 at end of file,
        // raises EOFException.
        if (read(buffer, byteOffset, byteCount) != byteCount) {
            throw new EOFException();
        }
    }

    @Override
    public void readFully(byte[] buffer) throws IOException {
        readFully(buffer, 0, buffer.length);
    }

    @Override
    public int skipBytes(int n) throws IOException {
        // Delegates to the long overload and narrows the result back to int.
        return (int) skipBytes((long) n);
    }

    public long skipBytes(long byteCount) throws IOException {
        if (mFileChannel != null) {
            long startPos = mFileChannel.position();
            // position(long) returns the channel, so the chained position() is the new offset and
            // the difference is the distance moved; example: at 100, skipping 50 returns 150 − 100
            // = 50, even past the end; a negative target throws IllegalArgumentException.
            return mFileChannel.position(
                    startPos + byteCount).position() - startPos;
        } else {
            // The count is narrowed to int for RandomAccessFile.skipBytes, which stops at end of
            // file and returns the bytes actually skipped.
            return mOrigRAF.skipBytes((int) byteCount);
        }
    }

}
