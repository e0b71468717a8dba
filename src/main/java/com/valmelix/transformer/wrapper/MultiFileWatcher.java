/*
 * Builds one FileObserver per FileRef, watching its external path, and passes each reported path
 * through JailSpecs.toVirtualPath before the subclass's onEvent sees it. startWatching and
 * stopWatching walk the whole list, so all observers start or stop together. With an empty list
 * both do nothing.
 */
package com.valmelix.transformer.wrapper;

import android.os.FileObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Watches each of the given paths with its own FileObserver.
 */
public abstract class MultiFileWatcher {
    /**
     * Filled only by the main constructor, in the order of the given paths; no observer is added
     * or removed afterwards.
     */
    private List<FileObserver> fileObservers = new ArrayList<>();

    public MultiFileWatcher(final List<FileRef> paths, final int mask) {
        for (FileRef path: paths) {
            fileObservers.add(new FileObserver(path.getExternalPath(), mask) {
                @Override
                public void onEvent(int event, String includeName) {
                    MultiFileWatcher.this.onEvent(event, JailSpecs.toVirtualPath(includeName));
                }
            });
        }
    }

    public MultiFileWatcher(FileRef path) {
        this(Collections.singletonList(path), FileObserver.ALL_EVENTS);
    }

    public MultiFileWatcher(FileRef path, int mask) {
        this(Collections.singletonList(path), mask);
    }

    public MultiFileWatcher(String virtualPrefix) {
        this(virtualPrefix, FileObserver.ALL_EVENTS);
    }

    public MultiFileWatcher(String path, int mask) {
        // A plain string path is wrapped in a FileRef, so it goes through the same external-path
        // lookup as the other constructors.
        this(Collections.singletonList(new FileRef(path)), mask);
    }

    public MultiFileWatcher(List<FileRef> virtualPaths) {
        this(virtualPaths, FileObserver.ALL_EVENTS);
    }

    public void startWatching() {
        for (FileObserver fileObserver: fileObservers) {
            fileObserver.startWatching();
        }
    }

    public void stopWatching() {
        for (FileObserver fileObserver: fileObservers) {
            fileObserver.stopWatching();
        }
    }

    public abstract void onEvent(int event, String virtualPath);
}
