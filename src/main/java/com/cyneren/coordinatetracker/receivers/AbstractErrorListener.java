package com.cyneren.coordinatetracker.receivers;

import com.valmelix.FPReflect;
import com.valmelix.logger.Logger;

/**
 * Generic version of {@link ErrorReceiver.ErrorListener} that simplifies
 * implementing the interface
 */
public abstract class AbstractErrorListener implements ErrorReceiver.ErrorListener {

    /**
     * Every subclass logs under this tag; it is public and not final, so reassigning it changes
     * all of them.
     */
    public static String TAG = FPReflect.getName(AbstractErrorListener.class);
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onNetworkError() {
		Logger.e(TAG, "NetworkError");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLocationError() {
        Logger.e(TAG, "LocationError");
	}

}
