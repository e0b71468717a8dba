package com.lormevio.notate.model;

/**
 * Sync state of a notebook (account) for one folder class. Stored by ordinal.
 */
public enum ExchangeSyncStatus {
    SYNCED,
    SYNCING,
    SYNC_FAILED,
    DELETED
}
