package models;

/**
 * The altitude (m) of a track point and the distance (m) travelled from the start to it.
 */
public class AltitudePoint {
    private final float altitude;
    private final float distance;

    public AltitudePoint(float altitude, float distance) {
        this.altitude = altitude;
        this.distance = distance;
    }

    public float getAltitude() {
        return altitude;
    }

    public float getDistance() {
        return distance;
    }
}
