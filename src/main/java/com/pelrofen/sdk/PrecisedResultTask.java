package com.pelrofen.sdk;

import android.text.TextUtils;

import com.valmelix.logger.Logger;
import com.pelrofen.idcard.SdkException;

/**
 * Background body started by queryPrecisedResult. It fetches vCard text for the scaled image,
 * builds a ContactInfo from it, and calls onReceivePrecisedResult exactly once when a callback is
 * present.
 */
class PrecisedResultTask implements Runnable {
    private final String image;
    private final BCRSDK.ResultCallback callback;
    final BCRSDK sdk;

    PrecisedResultTask(BCRSDK sdk, String scaledimage, BCRSDK.ResultCallback callback) {
        this.sdk = sdk;
        this.image = scaledimage;
        this.callback = callback;
    }

    @Override
    public void run() {
        ContactInfo card = null;
        // Stays -1 with a null card when the request throws or the response is empty; only
        // non-empty vCard text yields code 0.
        int code = -1;
        try {
            String vcf = sdk.queryPrecisedResult(image);
            if (!TextUtils.isEmpty(vcf)) {
                card = new ContactInfo.Builder().appendVcf(vcf).create();
                code = 0;
            }
        } catch (SdkException e) {
            Logger.printStackTrace(e);
        }
        catch (Exception e) {
            Logger.printStackTrace(e);
        }
        if (callback != null) {
            callback.onReceivePrecisedResult( code,  card);
        }
    }
}
