/*
 * Keeps one ShadowRecorder per MediaRecorder in a process-wide singleton and forwards the
 * recorder's lifecycle calls to it. A shadow is created only when an output file descriptor is
 * requested, so getFileDescriptor must come before start, stop or reset; those never create one
 * and only log a warning when none exists. Entries are weakly keyed, so a recorder that is garbage
 * collected drops its shadow without release being called. All shadows share one cached thread
 * pool.
 */
package com.valmelix.transformer.wrapper.media;

import android.media.MediaRecorder;

import com.valmelix.logger.Logger;

import java.io.FileDescriptor;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ShadowRecorderRegistry {

    private static final String TAG = "ShadowRecorders";
    private static ShadowRecorderRegistry instance;

    /**
     * Only read or changed inside the synchronized getOrCreate and removeShadow, since WeakHashMap
     * is not thread-safe.
     */
    private WeakHashMap<MediaRecorder, ShadowRecorder> shadowRecorders = new WeakHashMap<>();
    private final ExecutorService executor;

    private ShadowRecorderRegistry() {
        this.executor = Executors.newCachedThreadPool();
    }

    static synchronized ShadowRecorderRegistry getInstance() {
        if (instance == null) {
            instance = new ShadowRecorderRegistry();
        }
        return instance;
    }

    /**
     * Creates the shadow if missing, so a second call for the same recorder reuses the same
     * shadow.
     */
    FileDescriptor getFileDescriptor(MediaRecorder recorder, RecordMediaFile mediaFile) {
        ShadowRecorder shadowRecorder = getOrCreate(recorder, true);
        return shadowRecorder.prepareOutput(mediaFile);
    }

    private synchronized ShadowRecorder getOrCreate(MediaRecorder recorder, boolean createIfNotFound) {
        ShadowRecorder shadowRecorder = shadowRecorders.get(recorder);
        if (shadowRecorder == null && createIfNotFound) {
            shadowRecorder = new ShadowRecorder(executor);
            shadowRecorders.put(recorder, shadowRecorder);
        }
        return shadowRecorder;
    }

    private synchronized ShadowRecorder removeShadow(MediaRecorder mediaRecorder) {
        return shadowRecorders.remove(mediaRecorder);
    }

    void start(MediaRecorder mediaRecorder) {
        ShadowRecorder shadowRecorder = getOrCreate(mediaRecorder, false);
        if (shadowRecorder != null) {
            shadowRecorder.start();
        } else {
            Logger.w(TAG, "start: shadowRecorder is null");
        }
    }

    void stop(MediaRecorder mediaRecorder) {
        ShadowRecorder shadowRecorder = getOrCreate(mediaRecorder, false);
        if (shadowRecorder != null) {
            shadowRecorder.stop();
        } else {
            Logger.w(TAG, "stop: shadowRecorder is null");
        }
    }

    void reset(MediaRecorder mediaRecorder) {
        ShadowRecorder shadowRecorder = getOrCreate(mediaRecorder, false);
        if (shadowRecorder != null) {
            shadowRecorder.cancel();
        } else {
            Logger.w(TAG, "reset: shadowRecorder is null");
        }
    }

    /**
     * The shadow is removed before it is released, so a second release for the same recorder finds
     * nothing and only logs.
     */
    void release(MediaRecorder mediaRecorder) {
        ShadowRecorder shadowRecorder = removeShadow(mediaRecorder);
        if (shadowRecorder != null) {
            shadowRecorder.release();
        } else {
            Logger.w(TAG, "release: shadowRecorder is null");
        }
    }
}
