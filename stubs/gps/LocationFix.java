package gps;

import android.location.Location;

/**
 * Stand-in for the maker's location library (not available): one location fix.
 */
public class LocationFix {
    private final Location location;

    public LocationFix(Location location) {
        this.location = location;
    }

    /** Speed in m/s. */
    public float getSpeed() {
        return location.getSpeed();
    }

    public Location getLocation() {
        return location;
    }
}
