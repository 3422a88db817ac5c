package app.tracking;

/**
 * One recorded position of an activity, with the limits a run check applies to it: the
 * accuracy in meters and the highest plausible speed in m/s.
 */
public class ActivityDescriptor {

    private final String activity;
    private final double latitude;
    private final double longitude;
    private final double accuracy;
    private final int maxSpeed;
    private final float altitude;
    private long timestamp;

    public ActivityDescriptor(String activity, double latitude, double longitude, double accuracy, int maxSpeed, float altitude) {
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.maxSpeed = maxSpeed;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
