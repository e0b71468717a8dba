package com.lormevio.notate.service.sync;

import com.lormevio.notate.model.NBNotebookItem;
import com.lormevio.notate.model.SyncStatus;

public final class SyncUtils {

    private SyncUtils() {
    }

    /**
     * Marks a failed sync step: a row that was being received gets SYNC_FROM_EXCHANGE_FAIL, any
     * other SYNC_TO_EXCHANGE_FAIL, so the next sync sends it again. A conflict stays a conflict.
     */
    public static void setFailStatus(NBNotebookItem item) {
        if (item == null || item.getSyncStatus() == SyncStatus.CONFLICT) {
            return;
        }
        item.setSyncStatus(item.getSyncStatus() == SyncStatus.SYNCING_FROM_EXCHANGE
                ? SyncStatus.SYNC_FROM_EXCHANGE_FAIL : SyncStatus.SYNC_TO_EXCHANGE_FAIL);
    }
}
