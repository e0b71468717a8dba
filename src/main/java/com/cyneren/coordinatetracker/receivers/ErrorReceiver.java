/*
 * Receives broadcasts that carry an integer status extra and turns the two known status codes into
 * calls on the listener passed to the constructor. onReceive first checks LockSmithWrapper for a
 * valid key. Only when a key is present does it call invokeApplicationOnCreate and then
 * handleReceive, which dispatches on the status.
 */
package com.cyneren.coordinatetracker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.Logger;

/**
 * ErrorReceiver handles error status broadcasts and forwards them to an
 * {@link ErrorReceiver.ErrorListener}. Simplifying this is an abstract class in
 * {@link AbstractErrorListener}
 */
public class ErrorReceiver extends BroadcastReceiver {
	public interface ErrorListener {
		public void onNetworkError();
		public void onLocationError();
	}

	/**
	 * Called without a null check whenever a known status arrives, so it must be non-null for
	 * those broadcasts.
	 */
	private final ErrorListener mErrorListener;

	public ErrorReceiver(ErrorListener errorListener) {
		mErrorListener = errorListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        // Without a valid key the broadcast is only logged and dropped, so the listener is never
        // called.
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key ReplacementReceiver.onReceive()");
            return;
        }

        LockSmithWrapper.invokeApplicationOnCreate();
        handleReceive(context, intent);
	}

    private void handleReceive(Context context, Intent intent) {
        // A missing extra reads as 0, which matches no case. That status, and any other unknown
        // code, is ignored without a callback.
        int status = intent.getIntExtra("com.cyneren.coordinatetracker.PARAM_STATUS", 0);

        // 1003: location error, 1004: network error
        switch (status) {
            case 1003:
                mErrorListener.onLocationError();
                break;
            case 1004:
                mErrorListener.onNetworkError();
                break;
        }
    }

}
