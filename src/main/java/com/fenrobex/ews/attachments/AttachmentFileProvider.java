/*
 * Maps notes to files under the app files root: attachments, previews, PDFs, zips and the database
 * path, plus copying attachment bytes between those files, the cache directory, bundled assets and
 * image files. Per-note files live in a ".notes/<noteId>" directory built by makePath and
 * getAppFilesDir, which create missing directories as a side effect. Most reads and writes go
 * through IFileSystemRepository streams; image decoding goes through SecureFileReader and
 * SecureFileWriter and is then rotated by EXIF orientation. An attachment source can be a bare ID,
 * "cid:<id>" or "assets:<name>", which getFileISForAttachment and getAttachmentIdFromAttachmentSrc
 * resolve.
 */
package com.fenrobex.ews.attachments;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.valmelix.transformer.wrapper.FileRef;
import com.valmelix.transformer.wrapper.SecureFileReader;
import com.valmelix.transformer.wrapper.SecureFileWriter;
import com.fenrobex.ews.networking.IOUtils;
import com.cyneren.gd.file.StreamProvider;
import com.sytevel.richtexteditor.exception.AttachmentReadException;
import com.lormevio.notate.db.SupportAttachmentsRepository;
import com.lormevio.notate.model.IReadableNote;
import com.lormevio.notate.model.NBAttachment;
import com.lormevio.notate.repository.filesystem.IFileSystemRepository;
import com.lormevio.notate.util.BitmapUtil;
import com.lormevio.notate.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * All members are static; callers pass the IFileSystemRepository that decides where paths point
 * and how streams are opened.
 */
@Deprecated
public class AttachmentFileProvider {

    private static final String HASH_ALGORITHM = "MD5";
    private static final int RADIX = 10 + 26; // 10 digits + 26 letters
    public static final String TAG = "AttachmentFileProvider";
    /**
     * Bounds given to BitmapUtil.getResizedBitmap when an image is imported through
     * copyImageAttachment.
     */
    public static final int MAX_IMAGE_ATTACHMENT_WIDTH = 768;
    public static final int MAX_IMAGE_ATTACHMENT_HEIGHT = 768;

    /**
     * Returns an open stream the caller must close, or null whenever nothing can be opened.
     * Examples: an empty src reads the file for attachmentId; "cid:AB1" reads the note's
     * attachment_AB1.attch; "assets:x.png" opens migrate/attachments/x.png; "a:b:c" splits into
     * three parts and gives null; an unknown prefix gives null; a src with no colon is used whole
     * as the ID.
     */
    public static InputStream getFileISForAttachment(Context context, IFileSystemRepository fileRepository, long noteId, String attachmentSrc, String attachmentId) {
        InputStream is = null;
        if (TextUtils.isEmpty(attachmentSrc)) {
            final FileRef f = getFileForAttachment(fileRepository, noteId,
                    attachmentId);
            if (f.exists()) {
                try {
                    is = fileRepository.getFileInputStream(f);
                } catch (FileNotFoundException e) {
                    Timber.e(e, "strange exception");
                }
            }
            return is;
        }
        // Only a single colon is accepted, because split must yield exactly a prefix and an ID.
        if (attachmentSrc.contains(":")) {
            final String[] listOfStrings = attachmentSrc.split(":");
            if (listOfStrings.length == 2) {
                String id = listOfStrings[1];
                if ("cid".equals(listOfStrings[0])) {
                    final FileRef f = getFileForAttachment(fileRepository, noteId,
                            id);
                    if (f.exists()) {
                        try {
                            is = fileRepository.getFileInputStream(f);
                        } catch (FileNotFoundException e) {
                            Timber.e(e, "strange exception");
                        }
                    }
                } else if (
                        "assets".equals(listOfStrings[0])) {
                    AssetManager assetManager = context.getAssets();
                    try {
                        is = assetManager.open("migrate/attachments/" + id);
                    } catch (IOException e) {
                        Timber.e(e, "asset not found");
                    }
                }

            }
        } else {
            final FileRef f = getFileForAttachment(fileRepository, noteId,
                    attachmentSrc);
            if (f.exists()) {
                try {
                    is = fileRepository.getFileInputStream(f);
                } catch (FileNotFoundException e) {
                    Timber.e(e, "strange exception");
                }
            }

        }

        return is;
    }

    /**
     * Strips a "cid:" prefix, matched ignoring case, and returns anything else unchanged; e.g.
     * "CID:AB1" gives "AB1", while "assets:x.png" stays as it is.
     */
    public static String getAttachmentIdFromAttachmentSrc(String attachmentSrc) {
        if (attachmentSrc.contains(":")) {
            final String[] listOfStrings = attachmentSrc.split(":");
            if (listOfStrings.length == 2) {
                if ("cid".equalsIgnoreCase(listOfStrings[0])) {
                    return listOfStrings[1];
                }
            }
        }
        return attachmentSrc;
    }

    /**
     * Does nothing when the source can't be opened. Copy errors are logged rather than thrown, and
     * the finally block closes the source and flushes and closes the target even after a failed
     * copy.
     */
    public static void copyAttachment(Context context, IFileSystemRepository fileRepository, long sourceNoteId, String sourceAttachmentSrc, String sourceAttachmentId, long targetNoteId, String targetAttachmentId) {
        final InputStream source = getFileISForAttachment(context, fileRepository, sourceNoteId, sourceAttachmentSrc, sourceAttachmentId);
        if (source != null) {
            OutputStream out = null;
            try {
                out = getOutputStream(fileRepository, targetNoteId, targetAttachmentId);
                copyFile(source, out);
            } catch (IOException e) {
                Timber.e(e, "Failed to clone file: ");
            } finally {
                try {
                    source.close();
                } catch (IOException e) {
                    Timber.tag(TAG).e(e, "copyAttachment.close()");
                }
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        Timber.tag(TAG).e(e, "copyAttachment.close()");
                    }
                }
            }
        }
    }

    /**
     * Creates the target file if it is absent and opens it through the repository; the caller must
     * close the returned stream.
     */
    public static OutputStream getOutputStream(IFileSystemRepository fileRepository, long targetNoteId, String targetAttachmentId) throws IOException {
        final FileRef out = getFileForAttachment(fileRepository, targetNoteId, targetAttachmentId);
        out.createNewFile();
        return fileRepository.getFileOutputStream(out);
    }

    /**
     * Copies in 1 KB chunks until read returns -1; it neither flushes nor closes either stream,
     * which is left to the caller.
     */
    public static void copyFile(InputStream source, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = source.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    // Rotates the bitmap according to the EXIF orientation of the photo
    private static Bitmap rotateByExifOrientation(String photoPath, Bitmap bitmap) {
        try {
            ExifInterface exif = new ExifInterface(photoPath);
            String attribute = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (attribute == null) {
                return bitmap;
            }
            // Orientation values 6, 8 and 3 give rotations of 90, 270 and 180 degrees; any other
            // value, and any read error, returns the bitmap unchanged.
            if (attribute.equals("6")) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else if (attribute.equals("8")) {
                Matrix matrix = new Matrix();
                matrix.postRotate(270);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else if (attribute.equals("3")) {
                Matrix matrix = new Matrix();
                matrix.postRotate(180);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            return bitmap;
        } catch (IOException e) {
            Timber.e(e);
            return bitmap;
        }
    }

    /**
     * Scales the image to fit within 768x768, rotates it by its EXIF orientation, re-encodes it as
     * JPEG at quality 100 and writes it as the attachment named attachmentName. Returns null if
     * the source is missing, if scaling yields no bitmap, or on an IOException. After an
     * AttachmentReadException it returns out, which is still null if the failure came before the
     * target file was resolved.
     */
    public static FileRef copyImageAttachment(Context context, IFileSystemRepository fileRepository, long targetNoteId, String attachmentName, String originalAttachmentPath) {
        FileRef out = null;
        final FileRef file = new FileRef(originalAttachmentPath);
        if (!file.exists()) {
            return null;
        }
        try {
            // This provider reads and writes through SecureFileReader and SecureFileWriter
            // directly, not through fileRepository.
            Bitmap res = BitmapUtil.getResizedBitmap(context, file, new StreamProvider() {
                @Override
                public OutputStream getFileOutputStream(FileRef fileRef) throws FileNotFoundException {
                    return new SecureFileWriter(fileRef);
                }

                @Override
                public InputStream getFileInputStream(FileRef fileRef) throws FileNotFoundException {
                    return new SecureFileReader(fileRef);
                }
            }, MAX_IMAGE_ATTACHMENT_WIDTH, MAX_IMAGE_ATTACHMENT_HEIGHT);
            if (res == null) {
                return null;
            }
            res = rotateByExifOrientation(originalAttachmentPath, res);
            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            res.compress(Bitmap.CompressFormat.JPEG, 100, os);
            byte[] bytes = os.toByteArray();
            final InputStream source = new ByteArrayInputStream(bytes);
            out = getFileForAttachment(fileRepository, targetNoteId, attachmentName);
            out.createNewFile();
            // Closing via try-with-resources releases the output stream even when the copy throws.
            try (OutputStream fileOut = fileRepository.getFileOutputStream(out)) {
                copyFile(source, fileOut);

                source.close();
                fileOut.flush();
            }
            // Frees the bitmap's pixels, but only on the success path.
            res.recycle();
        } catch (IOException e) {
            Timber.e(e, "Failed to clone file: ");
            return null;
        } catch (AttachmentReadException e) {
            Timber.e(e, "Failed to read file: ");
        }
        return out;
    }

    /**
     * Returns false only on an IOException; a null source stream copies nothing and still returns
     * true. Both streams are closed by try-with-resources.
     */
    public static boolean copyFileAttachment(IFileSystemRepository fileRepository, long targetNoteId, String targetAttachmentId, FileRef originalAttachmentPath) {
        try (InputStream source = fileRepository.getFileInputStream(originalAttachmentPath)) {
            if (source != null) {
                try (OutputStream out = getOutputStream(fileRepository, targetNoteId, targetAttachmentId)) {
                    copyFile(source, out);
                    out.flush();
                }
            }
        } catch (IOException e) {
            Timber.e(e, "Failed to clone file: ");
            return false;
        }
        return true;
    }


    /**
     * e.g. note 42 and ID "a/b" give ".notes/42/attachment_a_b.attch" under the files root; a null
     * ID becomes "attachment_null.attch" through string concatenation. Also creates the parent
     * directory.
     */
    public static FileRef getFileForAttachment(IFileSystemRepository fileRepository, long noteId, String attachmentExternalID) {
        final FileRef f = fileRepository.getFile(makePath(fileRepository, noteId, "attachment_" + toFileNamePart(attachmentExternalID) + ".attch"));
        f.getParentFile().mkdirs();
        return f;
    }

    /**
     * Replacing both slash kinds keeps the ID from adding path segments to the file name.
     */
    private static String toFileNamePart(String id) {
        if (id == null) {
            return null;
        }
        return id.replace('/', '_').replace('\\', '_');
    }

    public static FileRef getFileForPreview(IFileSystemRepository fileRepository, long noteId) {
        final FileRef f = fileRepository.getFile(makePath(fileRepository, noteId, "preview.jpg"));
        f.getParentFile().mkdirs();
        return f;
    }

    /**
     * noteId and name are not used; the file goes in the "photos" directory and is named from the
     * current time in milliseconds.
     */
    public static FileRef getFileForImage(Context context, long noteId, String name) {
        final FileRef appFilesDir = FileUtil.getAppFilesDir(context, "photos");
        return new FileRef(appFilesDir, System.currentTimeMillis() + ".attach");
    }

    public static FileRef getFileForPdf(IFileSystemRepository fileRepository, IReadableNote note) {
        final String mainName = makePdfName(note);
        return fileRepository.getFile(makePath(fileRepository, note.getId(), mainName));
    }

    public static FileRef getFileForZip(IFileSystemRepository fileRepository, IReadableNote note) {
        final String mainName = makeZipName(note);
        return fileRepository.getFile(makePath(fileRepository, note.getId(), mainName));
    }

    /**
     * Resolves the note directory through FileUtil with a Context rather than through the
     * repository; the file name is the sanitized attachment name.
     */
    public static FileRef getOpenFileForAttachment(Context context, NBAttachment att) {
        return new FileRef(FileUtil.getAppFilesDir(context, makeNotePathDir(att.getNoteId())) + "/" + makeAttachmentName(att));
    }

    private static String makePdfName(IReadableNote note) {
        return makeMainName(note) + ".pdf";
    }

    private static String makeZipName(IReadableNote note) {
        return makeMainName(note) + ".zip";
    }

    private static String makeAttachmentName(NBAttachment att) {
        final String fn = att.getName();
        if (TextUtils.isEmpty(fn)) {
            return "unnamed";
        }
        // Each run of disallowed characters becomes a single underscore, e.g. "my file (1).pdf"
        // becomes "my_file_1_.pdf".
        return fn.replaceAll("[^A-Za-z0-9._-]+", "_");
    }

    public static String makeMainName(IReadableNote note) {
        final String name = note.getName();
        if (TextUtils.isEmpty(name)) {
            return "unnamed";
        }
        return name.replaceAll("[^A-Za-z0-9._-]+", "_");
    }

    /**
     * e.g. note 42 gives ".notes/42", relative to the files root.
     */
    public static String makeNotePathDir(long noteId) {
        return ".notes/" + noteId;
    }

    private static String makePath(IFileSystemRepository fileRepository, long noteId, String filename) {
        // Resolving the directory creates it, and the path string is built from the FileRef's
        // string form plus "/" and the file name.
        return getAppFilesDir(fileRepository, makeNotePathDir(noteId)) + "/" + filename;
    }

    public static String getDatabasePath(IFileSystemRepository fileRepository) {
        return fileRepository.getRootAppFilesPath() + "/notate.s3db";
    }

    public static FileRef getAppFilesDir(IFileSystemRepository fileRepository, String dirName) {
        // dirName is resolved relative to the repository's root files path and created if it is
        // missing.
        final FileRef customDir = fileRepository.getFile(dirName, fileRepository.getFile(fileRepository.getRootAppFilesPath()));
        if (!customDir.exists()) {
            customDir.mkdirs();
        }
        return customDir;
    }

    public static FileRef getNoteDir(IFileSystemRepository fileRepository, long noteId) {
        return getAppFilesDir(fileRepository, makeNotePathDir(noteId));
    }

    /**
     * Copies a note's attachment into the cache directory under its bare ID, e.g. "cid:AB1" is
     * stored as cache "AB1". A failure to create the cache file or to copy is logged, not thrown.
     */
    public static void putAttachmentToCache(IFileSystemRepository fileRepository, String attachmentSrc, long noteId) {
        String resultString = getAttachmentIdFromAttachmentSrc(attachmentSrc);
        final FileRef attachmentFile = getFileForAttachment(fileRepository, noteId, resultString);

        FileRef cacheFile = fileRepository.getFile(fileRepository.getCacheDir().getPath() + "/" + resultString);
        try {
            if (!cacheFile.exists()) cacheFile.createNewFile();
        } catch (IOException e) {
            Timber.e(e, "Error creating file");
        }

        // Both streams are opened in one try-with-resources, so each is closed even if the copy
        // fails.
        try (InputStream in = fileRepository.getFileInputStream(attachmentFile);
             OutputStream out = fileRepository.getFileOutputStream(cacheFile)) {
            copyFile(in, out);

            out.flush();
        } catch (IOException e) {
            String message = e.getMessage();
            Timber.e(message == null ? e.toString() : message);
        }
    }

    /**
     * Reverses putAttachmentToCache: copies the cached file for the same bare ID back into the
     * note's attachment file, overwriting it through the repository's output stream; errors are
     * only logged.
     */
    public static void copyAttachmentFromCache(IFileSystemRepository fileRepository, String resourceId, long noteId) {
        String resultString = getAttachmentIdFromAttachmentSrc(resourceId);
        FileRef cacheFile = fileRepository.getFile(fileRepository.getCacheDir() + "/" + resultString);
        FileRef attachmentFile = AttachmentFileProvider.getFileForAttachment(fileRepository, noteId, resultString);

        try (InputStream in = fileRepository.getFileInputStream(cacheFile);
             OutputStream out = fileRepository.getFileOutputStream(attachmentFile)) {
            copyFile(in, out);

            out.flush();
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    /**
     * Extract the attachment of a note that contains the data of its rich text body.
     * If the file isn't found, then gracefully return null.
     */
    public static String getBodyAttachmentAsString(SupportAttachmentsRepository attachmentsRepository, IFileSystemRepository fileRepository, NBAttachment bodyAttachment) {
        FileRef file = null;
        final String bodyAttachmentID = bodyAttachment.getInternalId();
        final long noteID = bodyAttachment.getNoteId();
        // Without an internal ID the standard path can't be built, so V2_0Compat is asked to
        // locate the file instead.
        if (bodyAttachmentID == null) {
            // Attempt to recover a file name from the body attachment
            file = V2_0Compat.getBodyAttachmentFile(attachmentsRepository, fileRepository, bodyAttachment);
        } else {
            file = AttachmentFileProvider.getFileForAttachment(fileRepository, noteID, bodyAttachmentID);
        }

        String body = null;
        if (file != null) {
            try {
                final InputStream is = fileRepository.getFileInputStream(file);
                // Reads the whole file as UTF-8 text; any IOException, a missing file included,
                // gives null.
                body = IOUtils.readFile(is, "UTF-8");
            } catch (IOException e) {
                Timber.e(e, "cant convert body recover file to string");
                body = null;
            }
        }
        return body;
    }
}
