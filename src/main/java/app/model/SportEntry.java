package app.model;

import app.core.GeoCoordinate;

/**
 * Class for returning data summary of tracking data.
 */
public class SportEntry {

    // Variables

    private GeoCoordinate sport;
    private double distance;
    private long timestamp;

    // Constructors

    /** New entry with data */
    public SportEntry(GeoCoordinate sport, long timestamp, double distance) {
        this.sport = sport;
        this.timestamp = timestamp;
        this.distance = distance;
    }

    // Getters

    public GeoCoordinate getSport() {
        return sport;
    }


}
