package com.pelrofen.sdk;

import com.valmelix.logger.Logger;
import com.pelrofen.idcard.SdkException;

/**
 * Runs report on the thread started by sendReport, so the network query stays off the caller's
 * thread; SdkException is only logged.
 */
class ReportTask implements Runnable {
    final BCRSDK sdk;

    ReportTask(BCRSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        try {
            sdk.report();
        } catch (SdkException e) {
            Logger.printStackTrace(e);
        }
    }
}
