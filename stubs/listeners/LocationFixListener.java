package listeners;

import android.location.Location;

import gps.LocationFix;

/**
 * Stand-in for the maker's location library (not available): receives each location: as a fix with the distance from the previous fix, as the fused location, and the source in use ("nmea" for GPS, "fused" otherwise).
 */
public interface LocationFixListener {
    void onLocationFix(LocationFix fix, LocationFix otherFix, float distance);

    void onFusedLocationChanged(Location location);

    void onLocationReceived(Location location);

    void onLocationSourceChanged(String locationSource);
}
