package com.pelrofen.sdk;

import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.FileRef;
import com.valmelix.transformer.wrapper.SecureFileWriter;
import com.pelrofen.idcard.SdkException;

import java.io.FileNotFoundException;

/**
 * Background job started by checkSDKUpdate. It queries the update paths, records the check time,
 * downloads the engine as libBCREngine.so and the data as tmp.dat into the temp directory, then
 * notifies the update callback.
 */
class UpdateCheckTask implements Runnable {
    final BCRSDK sdk;
    private final long currentTime;

    UpdateCheckTask(BCRSDK sdk, long time) {
        this.sdk = sdk;
        this.currentTime = time;
    }

    @Override
    public void run() {
        String engineName = null, dataFile = null;
        try {
            String[] downloadPath = sdk.querySDKUpdate();
            // Stored right after a successful query and before any download, so a failed download
            // still delays the next check by seven days.
            sdk.mInnerUtil.put(BCRSDK.KEY_LAST_CHECK_UPDATE_TIME, currentTime);
            if (downloadPath[0] != null) {
                engineName =  sdk.mTmpDir.getAbsolutePath() + "/" + "libBCREngine.so";
                SecureFileWriter engine = new SecureFileWriter(new FileRef(engineName));
                sdk.downloadFile(downloadPath[0], engine);
            }
            if (downloadPath[1] != null ) {
                dataFile =  sdk.mTmpDir.getAbsolutePath() + "/" + "tmp.dat";
                SecureFileWriter data = new SecureFileWriter(new FileRef(dataFile));
                sdk.downloadFile(downloadPath[1], data);
            }
            // The callback fires only when an engine was downloaded; dataFile is null if no data
            // path came back. A data file downloaded without an engine is not reported.
            if (engineName != null && sdk.mOnUpdateCallback != null) {
                sdk.mOnUpdateCallback.onEngineUpdate(engineName, dataFile);
            }
        } catch (SdkException e) {
            Logger.printStackTrace(e);
        } catch (FileNotFoundException e) {
            Logger.printStackTrace(e);
        }
    }
}
