package com.lormevio.notate.model;

/**
 * Sync state of one item or folder. Stored and parcelled by ordinal.
 */
public enum SyncStatus {
    SYNCED,
    SYNCING_TO_EXCHANGE,
    SYNCING_FROM_EXCHANGE,
    SYNC_TO_EXCHANGE_FAIL,
    SYNC_FROM_EXCHANGE_FAIL,
    CONFLICT
}
