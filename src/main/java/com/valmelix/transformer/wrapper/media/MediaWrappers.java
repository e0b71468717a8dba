package com.valmelix.transformer.wrapper.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.widget.VideoView;

import com.valmelix.ForgeUtils;
import com.valmelix.locksmith.JNIUtils;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.locksmith.tunnel.RequestExecutor;
import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.OriginalHolder;
import com.valmelix.transformer.wrapper.media.MediaDataSourceBridge.BridgeEntry;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public final class MediaWrappers {

    private static final String TAG = "MediaWrappers";

    private MediaWrappers() {}

    @SuppressLint("NewApi")
    public static void setRetrieverDataSource(MediaMetadataRetriever target,
            String path) {
        // The target is passed as the consumer, the same object later given to releaseConsumer.
        BridgeEntry entry = MediaDataSourceBridge.getInstance().bridgePath(path, target);
        try {
            // invokeQuietly returns false both when no usable method exists and when the call
            // itself fails, so either case falls back to the URI and headers of the same entry.
            if (!invokeQuietly(findSetDataSourceMethod(target.getClass()), target, entry.getSource())) {
                target.setDataSource(entry.getUri(), entry.getHeaders());
            }
        } catch (RuntimeException e) {
            MediaDataSourceBridge.getInstance().releaseConsumer(target);
            throw e;
        }
    }

    @SuppressLint("NewApi")
    public static void setRetrieverDataSource(MediaMetadataRetriever target,
            FileDescriptor fd)  {
        // The inner try turns the bridge's IOException into an IllegalStateException because this
        // method declares no checked exceptions; the outer try releases the registration for any
        // failure, including one from bridgeDescriptor itself.
        try {
            try {
                BridgeEntry entry = MediaDataSourceBridge.getInstance().bridgeDescriptor(fd, target);
                if (!invokeQuietly(findSetDataSourceMethod(target.getClass()), target, entry.getSource())) {
                    target.setDataSource(entry.getUri(), entry.getHeaders());
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } catch (Throwable th) {
            MediaDataSourceBridge.getInstance().releaseConsumer(target);
            // Rethrowing a Throwable compiles here because the inner catch leaves only unchecked
            // exceptions and errors able to reach this point.
            throw th;
        }
    }
    
    @SuppressLint("NewApi")
    public static void setRetrieverDataSource(MediaMetadataRetriever target,
            OriginalHolder orig) {
        BridgeEntry entry = MediaDataSourceBridge.getInstance().bridgeSource(orig, target);
        try {
            if (!invokeQuietly(findSetDataSourceMethod(target.getClass()), target, entry.getSource())) {
                target.setDataSource(entry.getUri(), entry.getHeaders());
            }
        } catch (RuntimeException e) {
            MediaDataSourceBridge.getInstance().releaseConsumer(target);
            throw e;
        }
    }

    @SuppressLint("NewApi")
    public static void setRetrieverDataSource(MediaMetadataRetriever target,
            Context context, Uri uri) {
        BridgeEntry entry = MediaDataSourceBridge.getInstance().bridgeUri(context,uri, target);
        try {
            if (!invokeQuietly(findSetDataSourceMethod(target.getClass()), target, entry.getSource())) {
                target.setDataSource(entry.getUri(), entry.getHeaders());
            }
        } catch (RuntimeException e) {
            MediaDataSourceBridge.getInstance().releaseConsumer(target);
            throw e;
        }
    }

    @SuppressLint("NewApi")
    public static void setRetrieverDataSource(MediaMetadataRetriever target, String uri, Map<String, String> headers) {
        // Tunnels only when VFS mode is off and RequestExecutor says the URL should be tunneled;
        // otherwise the original URI and headers go straight to the retriever with no bridge
        // entry.
        if ( !JNIUtils.USE_VFS && RequestExecutor.shouldTunnel(uri)) {
            BridgeEntry entry = MediaDataSourceBridge.getInstance().bridgeHttp(uri, headers, target);
            try {
                if (!invokeQuietly(findSetDataSourceMethod(target.getClass()), target, entry.getSource())) {
                    target.setDataSource(entry.getUri(), entry.getHeaders());
                }
            } catch (Throwable th) {
                MediaDataSourceBridge.getInstance().releaseConsumer(target);
                throw th;
            }
        } else {
            target.setDataSource(uri, headers);
        }
    }

    @SuppressLint("NewApi")
    public static void releaseRetriever(MediaMetadataRetriever target) {
        try {
            try {
                // The finally frees the bridge registration even if release() throws.
                target.release();
            } finally {
                MediaDataSourceBridge.getInstance().releaseConsumer(target);
            }
        } catch (Throwable th) {
            // sneakyThrow rethrows the original throwable unchanged, so a checked exception from
            // release() passes through although this method declares none; its return value is
            // never used because the call always throws.
            throw sneakyThrow(th);
        }
    }

    @SuppressLint("NewApi")
    public static void setExtractorDataSource(MediaExtractor target,
            OriginalHolder orig) throws IOException {
        BridgeEntry entry = MediaDataSourceBridge.getInstance().bridgeSource(orig, target);
        try {
            // The extractor is always given the entry's URI and headers, with no MediaDataSource
            // attempt.
            target.setDataSource(entry.getUri(), entry.getHeaders());
        } catch (Throwable th) {
            MediaDataSourceBridge.getInstance().releaseConsumer(target);
            throw th;
        }
    }

    public static void setExtractorDataSource(MediaExtractor target,
            OriginalHolder orig, long offset, long length) throws IOException {
        // Only a zero offset is bridged, and then length is ignored; any other offset passes the
        // original descriptor, offset and length straight to the extractor.
        if (0 == offset) {
            setExtractorDataSource(target, orig);
        } else {
            target.setDataSource(orig.getOrig(), offset, length);
        }
    }

    @SuppressLint("NewApi")
    public static void releaseExtractor(MediaExtractor target) {
        try {
            target.release();
        } finally {
            MediaDataSourceBridge.getInstance().releaseConsumer(target);
        }
    }

    private static boolean isNetworkUrl(String uri) {
        return null != uri && (uri.startsWith("http://") || uri.startsWith("https://") || uri.startsWith("rtsp://") );
    }

    @SuppressLint("NewApi")
    public static void setPlayerDataSource(MediaPlayer target, String src) throws IOException {
        // A string containing "://" is treated as a URI and routed through the Uri overload with
        // the app context; a plain path like "/sdcard/a.mp4" is bridged as a path.
        if (containsScheme(src)) {
            Uri uri = Uri.parse(src);
            setPlayerDataSource(target, LockSmithWrapper.appContext, uri);
        } else {
            BridgeEntry entry = MediaDataSourceBridge.getInstance().bridgePath(src, target);

            try {
                if (!invokeQuietly(findSetDataSourceMethod(target.getClass()), target, entry.getSource())) {
                    // The fallback uses the app-wide context, not a caller-supplied one.
                    target.setDataSource(LockSmithWrapper.appContext, entry.getParsedUri(), entry.getHeaders());
                }
            } catch (Throwable th) {
                MediaDataSourceBridge.getInstance().releaseConsumer(target);
                throw th;
            }
        }
    }

    @SuppressLint("NewApi")
    public static void setPlayerDataSource(MediaPlayer target, Context context, Uri uri, 
            Map<String,String> headers) throws IOException {
        BridgeEntry entry;

        if (null == uri.getScheme()) {
            setPlayerDataSource(target, uri.toString());
        } else if (ForgeUtils.isForgeUri(uri)) {
            target.setDataSource(context, ForgeUtils.resolveUri(uri), headers);
        } else {
            String uriString = uri.toString();
            boolean isNet =  isNetworkUrl(uriString);
            boolean isTunneling = isNet && !JNIUtils.USE_VFS && RequestExecutor.shouldTunnel(uriString);
            if (!isNet || isTunneling) {
                if (isTunneling) {
                    entry = MediaDataSourceBridge.getInstance().bridgeHttp(uriString, null, target);
                } else {
                    entry = MediaDataSourceBridge.getInstance().bridgePath(uriString, target);
                }
                try {
                    if (!invokeQuietly(findSetDataSourceMethod(target.getClass()), target, entry.getSource())) {
                        target.setDataSource(LockSmithWrapper.appContext, entry.getParsedUri(), entry.getHeaders());
                    }
                } catch (Throwable th) {
                    MediaDataSourceBridge.getInstance().releaseConsumer(target);
                    throw th;
                }
            } else {
                target.setDataSource(context, uri, headers);
            }
        }

    }

    @SuppressLint("NewApi")
    public static void setPlayerDataSource(MediaPlayer target, Context context, Uri uri) throws IOException {
        // Same routing with no extra headers.
        setPlayerDataSource(target, context, uri, null);
    }

    @SuppressLint("NewApi")
    public static void setPlayerDataSource(MediaPlayer target,
            OriginalHolder orig) throws IOException {
        BridgeEntry entry = MediaDataSourceBridge.getInstance().bridgeSource(orig, target);
        try {
            if (!invokeQuietly(findSetDataSourceMethod(target.getClass()), target, entry.getSource())) {
                target.setDataSource(LockSmithWrapper.appContext, entry.getParsedUri(), entry.getHeaders());
            }
        } catch (Throwable th) {
            MediaDataSourceBridge.getInstance().releaseConsumer(target);
            throw th;
        }
    }

    @SuppressLint("NewApi")
    public static void setPlayerDataSource(MediaPlayer target,
            FileDescriptor fd) throws IOException {

        BridgeEntry entry = MediaDataSourceBridge.getInstance().bridgeDescriptor(fd, target);
        try {
            if (!invokeQuietly(findSetDataSourceMethod(target.getClass()), target, entry.getSource())) {
                target.setDataSource(LockSmithWrapper.appContext, entry.getParsedUri(), entry.getHeaders());
            }
        } catch (Throwable th) {
            MediaDataSourceBridge.getInstance().releaseConsumer(target);
            throw th;
        }
        
    }

    public static void releasePlayer(MediaPlayer target) {
        try {
            target.release();
        } finally {
            MediaDataSourceBridge.getInstance().releaseConsumer(target);
        }
    }

    public static void setVideoSource(VideoView target, Uri uri, Map<String, String> headers) {
        BridgeEntry entry;

        if (null == uri.getScheme()) {
            setVideoSource(target, uri.toString());
        } else if (ForgeUtils.isForgeUri(uri)) {
            target.setVideoURI(ForgeUtils.resolveUri(uri), headers);
        } else {
            boolean tunnel = false;
            String uriString = uri.toString();
            if (isNetworkUrl(uriString)) {
                if (!JNIUtils.USE_VFS && RequestExecutor.shouldTunnel(uriString)) {
                    tunnel = true;
                } else {
                    target.setVideoURI(uri, headers);
                    return;
                }
            }
            // tunnel stays false only for non-network URIs, which fall through to bridgePath;
            // untunneled network URLs already returned above.
            if (tunnel) {
                entry = MediaDataSourceBridge.getInstance().bridgeHttp(uriString, null, target);
            } else {
                entry = MediaDataSourceBridge.getInstance().bridgePath(uriString, target);
            }
            try {
                // The view is always given the entry's parsed URI and headers, never a
                // MediaDataSource.
                target.setVideoURI(entry.getParsedUri(), entry.getHeaders());
            } catch (Throwable th) {
                MediaDataSourceBridge.getInstance().releaseConsumer(target);
                throw th;
            }
        }
    }

    public static void setVideoSource(VideoView target, Uri uri) {
        setVideoSource(target, uri, null);
    }

    public static void setVideoSource(VideoView target, String src) {
        // Mirrors the MediaPlayer string overload: "://" means URI routing, anything else is
        // bridged as a path.
        if (containsScheme(src)) {
            Uri uri = Uri.parse(src);
            setVideoSource(target, uri);
        } else {
            BridgeEntry entry = MediaDataSourceBridge.getInstance().bridgePath(src, target);
            try {
                target.setVideoURI(entry.getParsedUri(), entry.getHeaders());
            } catch (Throwable th) {
                MediaDataSourceBridge.getInstance().releaseConsumer(target);
                throw th;
            }
        }
    }

    public static void stopVideo(VideoView target) {
        try {
            // The finally frees the bridge registration even if stopPlayback() throws;
            // suspendVideo does the same for suspend().
            target.stopPlayback();
        } finally {
            MediaDataSourceBridge.getInstance().releaseConsumer(target);
        }
    }

    public static void suspendVideo(VideoView target) {
        try {
            target.suspend();
        } finally {
            MediaDataSourceBridge.getInstance().releaseConsumer(target);
        }
    }


    //
    // MediaRecorder
    //

    public static void setRecorderOutput(MediaRecorder target, String file) {
        Context context = LockSmithWrapper.appContext;
        // The file type follows the VFS mode here; descriptor output always uses Gen2 and
        // OriginalHolder output always uses Gen1.
        RecordMediaFile mediaFile = JNIUtils.USE_VFS?
                new Gen2RecordMediaFile(context, file, true) :
                new Gen1RecordMediaFile(context, file, true);
        setRecorderOutput(target, mediaFile);
    }

    public static void setRecorderOutput(MediaRecorder target, FileDescriptor fd) {
        Context context = LockSmithWrapper.appContext;
        setRecorderOutput(target, new Gen2RecordMediaFile(context, fd));
    }

    public static void setRecorderOutput(MediaRecorder target, OriginalHolder orig) {
        Context context = LockSmithWrapper.appContext;
        setRecorderOutput(target, new Gen1RecordMediaFile(context, orig));
    }

    private static void setRecorderOutput(MediaRecorder target, RecordMediaFile mediaFile) {
        try {
            // The recorder gets the descriptor the registry hands out for this target and media
            // file rather than the caller's file; any failure releases the registry entry and
            // rethrows.
            target.setOutputFile(
                    ShadowRecorderRegistry.getInstance().getFileDescriptor(target, mediaFile));
        } catch (Throwable e) {
            ShadowRecorderRegistry.getInstance().release(target);
            throw e;
        }
    }

    public static void startRecording(MediaRecorder target) {
        // The registry is told only after the recorder call returns normally, so a failing
        // start(), stop(), reset() or release() leaves the registry state untouched.
        target.start();
        ShadowRecorderRegistry.getInstance().start(target);
    }

    public static void stopRecording(MediaRecorder target) {
        target.stop();
        ShadowRecorderRegistry.getInstance().stop(target);
    }

    public static void resetRecorder(MediaRecorder target) {
        target.reset();
        ShadowRecorderRegistry.getInstance().reset(target);
    }

    public static void releaseRecorder(MediaRecorder target) {
        target.release();
        ShadowRecorderRegistry.getInstance().release(target);
    }

    
    
    private static boolean containsScheme(String uri) {
        return null != uri && uri.contains("://");
    }


    /**
     * Returns the setDataSource(MediaDataSource) method of the given class if it is
     * usable on this device, or returns null.
     *
     * @return the setDataSource(MediaDataSource) method or null.
     */
    private static Method findSetDataSourceMethod(Class<?> cls) {
        // Usable on API 28 and up on any device, and on API 24 through 27 unless
        // Build.MANUFACTURER matches the excluded string case-insensitively; lower levels always
        // get null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P ||
                (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N &&
                    !android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung"))) {

            try {
                // getMethod finds public methods, inherited ones included, so subclasses of the
                // media classes are covered.
                return cls.getMethod("setDataSource", MediaDataSource.class);
            } catch (NoSuchMethodException e) {
                // we can safely ignore the exception here
                Logger.e(TAG, "", e);
            }
        }
        return null;
    }

    /**
     * Calls the given method on the given target object with given arguments; 
     * access and invocation failures are logged.
     *
     * @param target the 'this' object to call the method on or null (for static method).
     * @param method the method to be invoked.
     * @param args the arguments
     *
     * @return true if the method was successfully invoked.
     */
    private static boolean invokeQuietly(Method method, Object target, Object ... args) {
        // A null method means no usable setter, and the caller then takes the URI fallback.
        if (null == method) return false;
        try {
            // InvocationTargetException wraps an exception thrown by setDataSource itself, so a
            // rejected MediaDataSource also falls back instead of propagating.
            method.invoke(target, args);
            return true;
        } catch (IllegalAccessException e) {
            Logger.e(TAG, "", e);
        } catch (InvocationTargetException e) {
            Logger.e(TAG, "", e);
        }
        return false;
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException and erased at run time, so the cast
        // is unchecked and the original throwable is thrown as-is.
        throw (T) thrown;
    }
}
