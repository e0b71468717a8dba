package com.cyneren.coordinatetracker.receivers;

import com.valmelix.logger.Logger;

/**
 * Generic version of {@link LocationByAddressReceiver.LocationByAddressListener} that simplifies
 * implementing the interface
 */
public abstract class AbstractLocationByAddressListener extends AbstractErrorListener implements LocationByAddressReceiver.LocationByAddressListener {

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
