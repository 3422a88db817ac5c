package com.dranotia.exalocation.managers;

import geo.Coordinate;

/**
 * Stand-in for the maker's location library (not available): the shared state of the location
 * service: Wi-Fi and mobile connectivity and the last known position. Ready once a position is
 * known.
 */
public class LocationState {
    private static LocationState instance;
    private Connectivity connectivity = new Connectivity();
    private LocationData locationData = new LocationData();

    public static class Link {
        private boolean enabled;
        private boolean connected;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setConnected(boolean connected) {
            this.connected = connected;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isConnected() {
            return connected;
        }
    }

    public static class Connectivity {
        private final Link wifi = new Link();
        private final Link mobile = new Link();

        public Link getWifi() {
            return wifi;
        }

        public Link getMobile() {
            return mobile;
        }
    }

    public static class Position {
        private Coordinate position;

        public void setPosition(Coordinate position) {
            this.position = position;
        }

        public Coordinate getPosition() {
            return position;
        }
    }

    public static class LocationData {
        private final Position lastPosition = new Position();

        public Position getLastPosition() {
            return lastPosition;
        }
    }

    public static synchronized LocationState getInstance() {
        if (instance == null) {
            instance = new LocationState();
        }
        return instance;
    }

    public boolean isReady() {
        return locationData.getLastPosition().getPosition() != null;
    }

    public Connectivity getConnectivity() {
        return connectivity;
    }

    public LocationData getLocationData() {
        return locationData;
    }

    public void reset() {
        connectivity = new Connectivity();
        locationData = new LocationData();
    }
}
