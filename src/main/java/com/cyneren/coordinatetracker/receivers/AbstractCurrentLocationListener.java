package com.cyneren.coordinatetracker.receivers;

import com.valmelix.logger.Logger;

/**
 * Generic version of {@link CurrentLocationReceiver.CurrentLocationListener} that simplifies
 * implementing the interface
 */
public abstract class AbstractCurrentLocationListener extends AbstractErrorListener implements CurrentLocationReceiver.CurrentLocationListener {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLocationRetrieved(double latitude, double longitude) {
		// Default only logs the coordinates under the shared TAG; subclasses override to act on
		// them.
		Logger.d(TAG, "Location: lat = " + latitude + ", lng = " + longitude);
	}

}
