package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The app's file provider as the wrapper registers it: a FileProvider whose paths come from the
 * manifest's meta-data, reached under this name by the app's code.
 */
public class FPFileProvider extends FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
