/*
 * Holds one immutable latitude/longitude pair in degrees, set once by the constructor.
 */
package app.core;

/**
 * A latitude/longitude pair in degrees.
 */
public class GeoCoordinate {

    public final double latitude;
    public final double longitude;

    public GeoCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
