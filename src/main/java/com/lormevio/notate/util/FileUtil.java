/*
 * Static helpers for app directories, image file names, saving bitmaps or streams through an
 * IFileSystemRepository, and reading assets. The directory helpers use external storage when its
 * state is "mounted" and otherwise fall back to internal storage or null. The save methods log a
 * failure and return false rather than throwing, and close the output stream in a finally block.
 */
package com.lormevio.notate.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.valmelix.transformer.wrapper.AppStorage;
import com.valmelix.transformer.wrapper.FileRef;
import com.lormevio.notate.repository.filesystem.IFileSystemRepository;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class FileUtil {

    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss");

    private static String TAG = "FileUtil";

    public static FileRef getAppFilesDir(Context context, String publicDir) {
        // The result of mkdirs is ignored, so the returned directory may not exist if creation
        // failed.
        FileRef dir = getInternalFileDir(publicDir, context);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }

    public static FileRef getCacheDir(Context context) {
        return AppStorage.getExternalStorageState().equals("mounted")
                ? AppStorage.getExternalCacheDir(context)
                : AppStorage.getCacheDir(context);
    }

    private static FileRef getInternalFileDir(String publicDir, Context context) {
        FileRef internalDir = AppStorage.getFilesDir(context);
        return new FileRef(internalDir, publicDir);
    }

    /**
     * Returns null when external storage is not mounted, so callers must check for it.
     */
    public static FileRef getPublicDir(Context context, String publicDir) {
        FileRef dir = AppStorage.getExternalStorageState().equals("mounted")
                ? AppStorage.getPublicDirectory(publicDir)
                : null;
        return dir;
    }

    public static String getImageName() {
        // Uses the default time zone and locale to give names of the form IMG_yyyyMMdd_HHmmss.jpg.
        // Precision is one second, so two calls in the same second give the same name.
        String time = DATE_FORMAT.format(new Date());
        return "IMG_" + time + ".jpg";
    }

    public static boolean saveImage(IFileSystemRepository fileSystemRepository, Bitmap bitmap, FileRef file) {
        boolean success = true;
        OutputStream out = null;
        try {
            file.createNewFile();
            out = fileSystemRepository.getFileOutputStream(file);
            // Writes JPEG at full quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            success = false;
            Timber.e(e, "Failed to clone file: ");
        } finally {
            // Closing in finally releases the stream even when compressing or flushing threw.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Timber.tag(TAG).e(e);
            }
        }
        return success;
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KiB chunks until read returns -1, and closes neither stream.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }

    /**
     * The input stream is left open for the caller to close.
     */
    public static boolean saveFile(IFileSystemRepository fileSystemRepository, InputStream stream, FileRef file) {
        boolean success = true;
        OutputStream out = null;
        try {
            file.createNewFile();
            out = fileSystemRepository.getFileOutputStream(file);
            copyFile(stream, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            success = false;
            Timber.e(e, "Failed to clone file: ");
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Timber.tag(TAG).e(e);
            }
        }
        return success;
    }

    public static String readFromAssets(Context context, String fileName) {
        BufferedReader reader;
        StringBuilder buffer = new StringBuilder();
        String line = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));

            // readLine strips line terminators, so the lines are joined with no newline between
            // them. On an IOException, the text read so far is returned.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();
        } catch (IOException e) {
            Timber.e(e);
        }
        return buffer.toString();
    }
}
