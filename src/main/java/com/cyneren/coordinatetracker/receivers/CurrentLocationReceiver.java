package com.cyneren.coordinatetracker.receivers;

/** Where the coordinate tracker's current location goes. */
public final class CurrentLocationReceiver {

    public interface CurrentLocationListener {
        void onLocationRetrieved(double latitude, double longitude);
    }

    private CurrentLocationReceiver() {
    }
}
