package com.lormevio.notate.model.feature;

import com.lormevio.notate.model.SyncStatus;

/**
 * An object whose sync state is kept, with the state it had before it was locked for syncing.
 */
public interface Syncable {
    SyncStatus getSyncStatus();

    SyncStatus getSyncStatusBeforeLock();
}
