package com.dranotia.exalocation.managers;

import app.core.GeoCoordinate;
import geo.Coordinate;

/**
 * Stand-in for the maker's location library (not available): access to the location provider's
 * status, whose last location is the last position in LocationState.
 */
public class LocationManager {
    private static LocationManager instance;
    private final Provider provider = new Provider();

    public static class Status {
        /** The last known position, or null. */
        public GeoCoordinate getLastLocation() {
            Coordinate position = LocationState.getInstance().getLocationData().getLastPosition().getPosition();
            return position != null ? new GeoCoordinate(position.getLatitude(), position.getLongitude()) : null;
        }
    }

    public static class Provider {
        private final Status status = new Status();

        public Status getStatus() {
            return status;
        }
    }

    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    public Provider getProvider() {
        return provider;
    }
}
