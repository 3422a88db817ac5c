/*
 * An immutable pair of degrees, fixed at construction. No range check is made, so callers must
 * pass valid values.
 */
package geo;

/**
 * A latitude/longitude pair in degrees.
 */
public class Coordinate {
    private final double latitude;
    private final double longitude;

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
