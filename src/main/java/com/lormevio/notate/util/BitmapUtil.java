/*
 * Decodes stored image files into downsampled bitmaps or drawables. The public entry points wrap
 * an IFileSystemRepository as a StreamProvider and pass it to the core getResizedBitmap. That
 * method reads the file twice: once for dimensions only, then for pixels at a power-of-two sample
 * size from calculateInSampleSize. Failures come back as null, a user message, a log line or an
 * AttachmentReadException, depending on the entry point.
 */
package com.lormevio.notate.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.valmelix.transformer.wrapper.BitmapDrawableWrapper;
import com.valmelix.transformer.wrapper.FileRef;
import com.fenrobex.ews.attachments.AttachmentFileProvider;
import com.cyneren.framework.utils.UIMessage;
import com.cyneren.gd.file.StreamProvider;
import com.sytevel.richtexteditor.exception.AttachmentReadException;
import com.lormevio.notate.R;
import com.lormevio.notate.repository.filesystem.IFileSystemRepository;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    public static Drawable extractDrawable(Context context, IFileSystemRepository fileSystemRepository, FileRef fileRef, int reqWidth, int reqHeight)
            throws AttachmentReadException, FileNotFoundException {
        // The anonymous provider forwards both stream calls to the repository so the shared
        // decoder can open the file.
        Bitmap bitmap = getResizedBitmap(context, fileRef, new StreamProvider() {
            @Override
            public OutputStream getFileOutputStream(FileRef file) throws FileNotFoundException {
                return fileSystemRepository.getFileOutputStream(file);
            }

            @Override
            public InputStream getFileInputStream(FileRef file) throws FileNotFoundException {
                return fileSystemRepository.getFileInputStream(file);
            }
        }, reqWidth, reqHeight);
        // Null means the file could not be opened or read, or its bounds could not be decoded, so
        // the user is told the image can't be attached.
        if (bitmap == null) {
            UIMessage.showFromBG(context, R.string.msg_cant_attach_image);
            return null;
        }

        Drawable drawable = new BitmapDrawableWrapper(context.getResources(), bitmap);
        // The bounds match the bitmap's pixel size, so the drawable draws at its decoded size.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return drawable;
    }

    public static Bitmap getResizedBitmap(Context context, IFileSystemRepository fileSystemRepository, long noteId, String cid, int reqWidth, int reqHeight)
            throws AttachmentReadException, FileNotFoundException {
        // The attachment id taken from the cid is uppercased before the file is looked up for this
        // note.
        FileRef file = AttachmentFileProvider.getFileForAttachment(fileSystemRepository,
                noteId,
                AttachmentFileProvider.getAttachmentIdFromAttachmentSrc(cid).toUpperCase());

        Bitmap bitmap = getResizedBitmap(context, file, new StreamProvider() {
            @Override
            public OutputStream getFileOutputStream(FileRef file) throws FileNotFoundException {
                return fileSystemRepository.getFileOutputStream(file);
            }

            @Override
            public InputStream getFileInputStream(FileRef file) throws FileNotFoundException {
                return fileSystemRepository.getFileInputStream(file);
            }
        }, reqWidth, reqHeight);

        // This only logs, and the caller decides how to handle the null.
        if (bitmap == null) {
            Timber.tag(BitmapUtil.TAG).d("Error to decode bitmap from stream, noteId = " + noteId + ", cid = " + cid);
        }
        return bitmap;
    }

    public static int calculateInSampleSize(Context context, BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The threshold is the smaller requested side when both are positive, otherwise 760.
        // Example: a 4000x3000 image with a request of 800x600 gives a threshold of 600. The
        // sample size goes 1→2 (2000 and 1500 exceed 600), then →4 (1000 and 750 exceed 600), and
        // stops there because 500 does not, so the result is 4.
        final int MINIMUM_IMAGE_DIMEN = reqWidth > 0 && reqHeight > 0 ? Math.min(reqWidth, reqHeight) : 760;

        if (height > MINIMUM_IMAGE_DIMEN || width > MINIMUM_IMAGE_DIMEN) {

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((height / (inSampleSize * 2)) > MINIMUM_IMAGE_DIMEN
                    && (width / (inSampleSize * 2)) > MINIMUM_IMAGE_DIMEN) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap getResizedBitmap(Context context, FileRef file, StreamProvider fileSystemRepository,
                                          int reqWidth, int reqHeight) throws AttachmentReadException, FileNotFoundException {
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;

            // This pass consumes the stream, so a second stream is opened for the real decode
            // below.
            try (InputStream inputStream = fileSystemRepository.getFileInputStream(file)) {
                //noinspection ConstantConditions
                BitmapFactory.decodeStream(inputStream, null, options);
            }

            // BitmapFactory reports -1 dimensions when the data can't be decoded as an image.
            if (options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }

            // This is the height that keeps the aspect ratio at reqWidth: for a 4000x3000 source
            // and a reqWidth of 800, it is 800 / 1.333 = 600.
            int height = (int) (reqWidth / ((float) options.outWidth / options.outHeight));

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(context, options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            options.outHeight = height;
            options.outWidth = reqWidth;


            try (InputStream stream = fileSystemRepository.getFileInputStream(file)) {
                long inputBytes = file.length();
                Timber.tag(TAG).d("File size = " + inputBytes);
                Bitmap imageBitmap = BitmapFactory.decodeStream(stream, null, options);
                // Unlike the bounds pass, a failed pixel decode throws instead of returning null.
                if (imageBitmap == null) {
                    throw new AttachmentReadException("Can't decode bitmap stream");
                }

                return imageBitmap;
            }
        } catch (IOException e) {
            // An IOException, including a FileNotFoundException from the stream provider, is
            // logged and becomes a null result.
            Timber.tag(TAG).wtf(e);
            return null;
        }
    }
}
