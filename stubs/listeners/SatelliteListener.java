package listeners;

import gps.SatelliteInfo;

/**
 * Stand-in for the maker's location library (not available): receives the satellites in view.
 */
public interface SatelliteListener {
    void onSatellitesChanged(SatelliteInfo satelliteInfo);
}
