package listeners;

import gps.NmeaLocation;

/**
 * Stand-in for the maker's location library (not available): receives each GPS position with its NMEA sentence.
 */
public interface NmeaListener {
    void onNmeaLocationChanged(NmeaLocation location);
}
