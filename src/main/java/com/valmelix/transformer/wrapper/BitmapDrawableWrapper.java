package com.valmelix.transformer.wrapper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * BitmapDrawable that reads file paths through {@link SecureFileReader}.
 */
public class BitmapDrawableWrapper extends BitmapDrawable {

    public BitmapDrawableWrapper() {
    }

    public BitmapDrawableWrapper(Resources res) {
        super(res);
    }

    public BitmapDrawableWrapper(Bitmap bitmap) {
        super(bitmap);
    }

    public BitmapDrawableWrapper(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * The path is opened through SecureFileReader, so a missing file throws
     * FileNotFoundException from this constructor.
     */
    public BitmapDrawableWrapper(String filepath) throws FileNotFoundException {
        super(new SecureFileReader(new FileRef(filepath)));
    }

    public BitmapDrawableWrapper(Resources res, String filepath) throws FileNotFoundException {
        super(res, new SecureFileReader(new FileRef(filepath)));
    }

    /**
     * Streams are passed straight to BitmapDrawable; only the path constructors go through
     * SecureFileReader.
     */
    public BitmapDrawableWrapper(InputStream is) {
        super(is);
    }

    public BitmapDrawableWrapper(Resources res, InputStream is) {
        super(res, is);
    }

}
