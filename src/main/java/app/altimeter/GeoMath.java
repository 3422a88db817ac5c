package app.altimeter;

import android.location.Location;

/** Distances on the earth's surface. */
public abstract class GeoMath {

    /** Distance in meters between two points given in decimal degrees. */
    public static float distance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }
}
