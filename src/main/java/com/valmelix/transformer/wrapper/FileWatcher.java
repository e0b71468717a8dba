/*
 * Wraps a single android.os.FileObserver and hands each event it reports to the subclass's
 * abstract onEvent, along with the path string the observer supplies. Every constructor ends in
 * one of two that build the observer, and those without a mask watch FileObserver.ALL_EVENTS.
 * Nothing is delivered until startWatching is called, and stopWatching ends delivery.
 */
package com.valmelix.transformer.wrapper;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FileWatcher {
    private final FileObserver fileObserver;

    public FileWatcher(FileRef path) {
        this(Collections.singletonList(path), FileObserver.ALL_EVENTS);
    }

    public FileWatcher(FileRef path, int mask) {
        this(Collections.singletonList(path), mask);
    }

    public FileWatcher(String path) {
        this(path, FileObserver.ALL_EVENTS);
    }

    public FileWatcher(String path, int mask) {
        fileObserver = new FileObserver(path, mask) {
            @Override
            public void onEvent(int event, String path) {
                FileWatcher.this.onEvent(event, path);
            }
        };
    }

    public FileWatcher(List<FileRef> paths) {
        this(paths, FileObserver.ALL_EVENTS);
    }

    public FileWatcher(List<FileRef> paths, final int mask) {
        // Each FileRef is resolved through getFile into one list, presized to the input count, so
        // a single observer covers every path.
        final List<File> files = new ArrayList<>(paths.size());
        for (FileRef path: paths) {
            files.add(path.getFile());
        }
        fileObserver = new FileObserver(files, mask) {
            @Override
            public void onEvent(int event, String path) {
                FileWatcher.this.onEvent(event, path);
            }
        };
    }

    public void startWatching() {
        fileObserver.startWatching();
    }

    public void stopWatching() {
        fileObserver.stopWatching();
    }

    public abstract void onEvent(int event, String basePath);
}
