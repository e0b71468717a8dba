package com.valmelix.locksmith;

import static org.xmlpull.v1.XmlPullParser.END_DOCUMENT;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.AppStorage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Helper methods that resolve a FileProvider content URI to a {@link File}.
 */
public final class FileProviderHelper {
    private static final String LOG_TAG = "FileProviderHelper";

    private static final File ROOT_DIR = new File("/");

    private FileProviderHelper() {
    }

    /**
     * Iterate the configured Content URI paths to obtain the {@link File}
     * corresponding to the {@link Uri}.
     *
     * @param context context used to look up the provider
     * @param uri URI to resolve to file
     * @return {@link File} associated with the URI, or {@code null} if no
     * mapping could be found.
     */
    public static File resolveUri(Context context, Uri uri) {
        // Only content URIs can map to provider roots; file or other schemes are not resolved.
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        HashMap<String,File> roots = parseRootsForAuthority(context, uri.getAuthority());

        // can't do anything without any mounts
        if (roots.isEmpty()) {
            return null;
        }

        String encodedPath = uri.getEncodedPath();
        // Expects "/<root-name>/<rest>", e.g. "/docs/a%20b.txt" gives root "docs" and sub-path "a
        // b.txt". Splitting happens before decoding, so an encoded slash stays inside its segment.
        int rootPartEnd = encodedPath.indexOf('/', 1);
        if (rootPartEnd < 0) {
            return null;
        }
        String rootKey = Uri.decode(encodedPath.substring(1, rootPartEnd));
        String subPoint = Uri.decode(encodedPath.substring(rootPartEnd + 1));

        // Look up the configured root for the first path segment
        File sfRoot = roots.get(rootKey);
        if (sfRoot == null) {
            return null;
        }

        // Resolve the rest of the path below that root
        File sfFile = new File(sfRoot, subPoint);

        // Ensure that the canonical path of this file is within the configured root directory.
        File resolved = null;
        try {
            // Canonicalizing removes ".." segments and follows symlinks before the containment
            // check below.
            resolved = sfFile.getCanonicalFile();
        } catch (IOException e) {
            Logger.e(LOG_TAG, "Failed to resolve canonical path for " + sfFile);
            return null;
        }

        // Roots were canonicalized in addRoot, so both sides of the comparison are canonical.
        String rootPath = sfRoot.getPath();
        // The trailing separator keeps root "/data/files" from accepting "/data/files2/x". A root
        // of "/" already ends with one.
        String rootPrefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
        // The root directory itself is allowed, as well as anything below it.
        if (!resolved.getPath().equals(rootPath) && !resolved.getPath().startsWith(rootPrefix)) {
            Logger.e(LOG_TAG, "Resolved path jumped beyond configured root");
            return null;
        }

        return resolved;
    }

    private static HashMap<String, File> parseRootsForAuthority(Context context, String authority) {
        try {
            // Any failure, including an authority with no provider, gives an empty map, so every
            // URI for that authority is rejected.
            return parseRoots(context, authority);
        } catch (Exception e) {
            // Reject all paths if parsing fails.
            Logger.e(LOG_TAG, "parseRoots failed to parse xml", e);
            return new HashMap<>();
        }
    }

    private static HashMap<String, File> parseRoots(Context context, String authority)
            throws IOException, XmlPullParserException {

        HashMap<String, File> result = new HashMap<>();
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority,
                PackageManager.GET_META_DATA);
        // The same meta-data name the support FileProvider reads its path list from.
        XmlResourceParser in = info.loadXmlMetaData(context.getPackageManager(),
                "android.support.FILE_PROVIDER_PATHS");

        if (in == null) {
            return result;
        }

        try {
            int type;
            while ((type = in.next()) != END_DOCUMENT) {
                if (type == START_TAG) {
                    String tag = in.getName();

                    String name = in.getAttributeValue(null, "name");
                    String path = in.getAttributeValue(null, "path");
                    File target = null;

                    // Unknown tags are ignored. A missing path attribute maps the name to the base
                    // directory itself.
                    if ("root-path".equals(tag)) {
                        target = resolveChildPath(ROOT_DIR, path);
                    } else if ("files-path".equals(tag)) {
                        target = resolveChildPath(context.getFilesDir(), path);
                    } else if ("cache-path".equals(tag)) {
                        target = resolveChildPath(context.getCacheDir(), path);
                    } else if ("external-path".equals(tag)) {
                        target = resolveChildPath(Environment.getExternalStorageDirectory(), path);
                    } else if ("external-files-path".equals(tag)) {
                        target = resolveChildPath(AppStorage.getExternalFilesDir(context, null).getFile(), path);
                    }

                    if (target != null) {
                        // A later entry with the same name replaces an earlier one.
                        addRoot(result, name, target);
                    }
                }
            }
        } finally {
            in.close();
        }

        return result;
    }

    private static void addRoot(HashMap<String, File> result, String name, File target) {
        // Entries without a name are skipped.
        if (TextUtils.isEmpty(name)) {
            Logger.e(LOG_TAG, "Name must not be empty");
        } else {
            // Resolve symbolic links so our prefix checking works
            // later.
            try {
                target = target.getCanonicalFile();
            } catch (IOException e) {
                Logger.e(LOG_TAG, "Failed to resolve canonical path for " + target, e);
                return;
            }

            result.put(name, target);
        }
    }

    /**
     * Resolve the given part to a child file of the given base path,
     * allowing the child part to be null.
     */
    private static File resolveChildPath(File base, String... segments) {
        File cur = base;
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            // Null segments are skipped, leaving the base unchanged.
            if (segment != null) {
                cur = new File(cur, segment);
            }
        }
        return cur;
    }
}
