package com.valmelix.transformer.wrapper.media;

import com.valmelix.logger.Logger;

import java.io.FileDescriptor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * An object that records media content to a shadow file and copies it from
 * there to the target media file in a background task.
 */
class ShadowRecorder {

    private static final String TAG = "ShadowRecorder";
    
    /**
     * Executor that runs background writer tasks.
     */
    private final ExecutorService executor;

    /**
     * A currently running task or null if no one running or ready.
     */
    private Future<?> pendingTask;

    /**
     * The client requested target file.
     */
    private RecordMediaFile requestedSource;

    /**
     * The media file for shadow recording operations.
     */
    private RecordMediaFile activeSource;

    /**
     * The signal object that tells the background task to stop or to be interrupted.
     */
    private RecordSignal controller;


    ShadowRecorder(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * Prepares the shadow recording operations.
     *
     * @param mediaFile the client requested media file
     * @return the target file descriptor.
     */
    FileDescriptor prepareOutput(RecordMediaFile mediaFile) {
        requestedSource = mediaFile;
        // The recorder writes to the temporary copy. The requested file only receives data through
        // the background copy.
        activeSource = mediaFile.createTemporaryCopy();
        return getOutputDescriptor();
    }

    private FileDescriptor getOutputDescriptor() {
        if (activeSource != null) {
            // Returns null when no temporary copy exists.
            return activeSource.getFileDescriptor2();
        }
        Logger.e(TAG, "getMediaRecorderOutputFile: null");
        return null;
    }

    /**
     * Starts recording operation.
     *
     * Starts an asynchronous task which copies the data from the shadow
     * recording file to the client requested target.
     **/
    void start() {
        startTask();
    }

    /**
     * Stops recording operation. Waits until the task finishes and
     * releases files unconditionally.
     */
    void stop() {
        finishTask(false);
        // Runs after the copy task has ended, so the task never reads from discarded files.
        releaseSources();
    }

    /**
     * Interrupts the running task and releases the files.
     */
    void cancel() {
        // With no task pending, this only discards the files.
        finishTask(true);
        releaseSources();
    }

    /**
     * Starts async task if none is pending.
     */
    private synchronized void startTask() {
        if (pendingTask != null) {
            Logger.e(TAG, "start was called without corresponding stop");
        } else {
            // prepareOutput must run before start, or activeSource is null here.
            controller = activeSource.createStopSignal();
            pendingTask = executor.submit(createTask(activeSource, requestedSource, controller));
        }
    }

    private synchronized void finishTask(boolean interrupt) {
        if (pendingTask != null) {
            if (interrupt) {
                controller.interrupt();
            } else {
                // stop() lets the copy finish its data, while interrupt() cuts it short.
                controller.stop();
            }
            try {
                // Blocks until the copy ends. Failures are logged, not rethrown, and the fields
                // are cleared either way.
                pendingTask.get();
            } catch (Exception e) {
                Logger.e(TAG, "ShadowRecorder was interrupted", e);
            } finally {
                pendingTask = null;
                controller = null;
            }
        }
    }

    private void releaseSources() {
        if (activeSource != null) {
            activeSource.discard();
            // Fields are nulled after discarding, so repeated release calls do nothing more.
            activeSource = null;
        }
        if (requestedSource != null) {
            requestedSource.discard();
            requestedSource = null;
        }
    }

    /**
     * Stops recording operation if needed and releases all of the resources.
     */
    public void release() {
        cancel();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Releases the files and any running task if the owner never called release().
        release();
    }

    private static Runnable createTask(final RecordMediaFile activeSource,
            final RecordMediaFile requestedSource, final RecordSignal controller) {
        return new Runnable() {
            @Override
            public void run() {
                activeSource.copyInto(requestedSource, controller);
            }
        };
    }
}
