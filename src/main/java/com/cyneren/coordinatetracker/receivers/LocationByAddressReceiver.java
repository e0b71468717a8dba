package com.cyneren.coordinatetracker.receivers;

/** Where the coordinate tracker's location of an address goes. */
public final class LocationByAddressReceiver {

    public interface LocationByAddressListener {
        void onLocationRetrieved(double latitude, double longitude);
    }

    private LocationByAddressReceiver() {
    }
}
