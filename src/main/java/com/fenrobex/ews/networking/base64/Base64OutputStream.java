package com.fenrobex.ews.networking.base64;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Base64 over an output stream. With encode false, base64 text written here is decoded into the
 * wrapped stream (characters outside the alphabet, such as line breaks, are skipped); with encode
 * true, bytes written here reach it encoded. close() flushes the tail and closes the wrapped
 * stream. The flags are kept for the caller's sake; only the default alphabet is used.
 */
public class Base64OutputStream extends FilterOutputStream {

    private final boolean mEncode;
    private final OutputStream mEncoder;
    private final byte[] mChars = new byte[4096];
    private int mLength;
    private boolean mClosed;

    public Base64OutputStream(OutputStream out, int flags, boolean encode) {
        super(out);
        mEncode = encode;
        mEncoder = encode ? Base64.getEncoder().wrap(out) : null;
    }

    @Override
    public void write(int b) throws IOException {
        if (mEncode) {
            mEncoder.write(b);
            return;
        }
        if (mClosed) {
            throw new IOException("stream closed");
        }
        if (isAlphabet(b)) {
            mChars[mLength++] = (byte) b;
            if (mLength == mChars.length) {
                decodeChars();
            }
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (mEncode) {
            mEncoder.write(b, off, len);
            return;
        }
        for (int i = off; i < off + len; i++) {
            write(b[i]);
        }
    }

    @Override
    public void close() throws IOException {
        if (mClosed) {
            return;
        }
        mClosed = true;
        if (mEncode) {
            mEncoder.close();
            return;
        }
        if (mLength % 4 == 1) {
            mLength--;
        }
        if (mLength > 0) {
            while (mLength % 4 != 0) {
                mChars[mLength++] = '=';
            }
            decodeChars();
        }
        out.close();
    }

    private void decodeChars() throws IOException {
        out.write(Base64.getDecoder().decode(java.util.Arrays.copyOf(mChars, mLength)));
        mLength = 0;
    }

    private static boolean isAlphabet(int b) {
        return (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')
                || b == '+' || b == '/' || b == '=';
    }
}
