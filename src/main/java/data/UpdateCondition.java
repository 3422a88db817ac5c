package data;

import android.location.Location;

/**
 * When a network value is fetched again: after intervalMs have passed or after moving more than
 * distance metres since the last fetch.
 */
public class UpdateCondition {
    private final long intervalMs;
    private final double distance;
    private long lastTime;
    private Location lastLocation;

    public UpdateCondition(long intervalMs, double distance) {
        this.intervalMs = intervalMs;
        this.distance = distance;
    }

    /** True (and remembers this fetch) when the value is due for the given location. */
    public synchronized boolean isDue(Location location) {
        long now = System.currentTimeMillis();
        if (lastLocation == null || now - lastTime >= intervalMs || location.distanceTo(lastLocation) > distance) {
            lastTime = now;
            lastLocation = new Location(location);
            return true;
        }
        return false;
    }
}
