package app.history2;

import app.altimeter.GeoMath;
import app.tracking.ActivityDescriptor;

/**
 * Decides, point by point in time order, whether a recorded point belongs to the run. A point is
 * rejected when it was recorded with an issue, repeats the time of the last accepted point, or
 * would need a speed above the descriptor's limit or a climb rate (m/s) above the given limit to
 * be reached from the last accepted point.
 */
public class RunDetector {

    private boolean enabled;
    private ActivityDescriptor last;
    private double lastAltitude;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isOnRun(ActivityDescriptor descriptor, long timestamp, double altitude, double maxClimbRate, int issue) {
        if (!enabled) {
            return true;
        }
        if (issue > 0) {
            return false;
        }
        if (last != null) {
            double seconds = (timestamp - last.getTimestamp()) / 1000.0;
            if (seconds <= 0) {
                return false;
            }
            float distance = GeoMath.distance(last.getLatitude(), last.getLongitude(), descriptor.getLatitude(), descriptor.getLongitude());
            if (Math.max(0, distance - descriptor.getAccuracy()) / seconds > descriptor.getMaxSpeed()
                    || Math.abs(altitude - lastAltitude) / seconds > maxClimbRate) {
                return false;
            }
        }
        last = descriptor;
        lastAltitude = altitude;
        return true;
    }
}
