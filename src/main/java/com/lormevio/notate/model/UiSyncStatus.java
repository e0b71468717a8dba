/*
 * Maps a notebook's stored ExchangeSyncStatus onto the three states the screen shows.
 */
package com.lormevio.notate.model;

/**
 * The sync state a notebook shows on screen.
 */
public final class UiSyncStatus {

    public enum State {
        Idle,
        Syncing,
        Failed
    }

    private UiSyncStatus() {
    }

    /**
     * Null, SYNCED and DELETED all show as Idle; only SYNCING and SYNC_FAILED get their own state.
     */
    public static State convert(ExchangeSyncStatus status) {
        if (status == null) {
            return State.Idle;
        }
        switch (status) {
            case SYNCING:
                return State.Syncing;
            case SYNC_FAILED:
                return State.Failed;
            default:
                return State.Idle;
        }
    }
}
