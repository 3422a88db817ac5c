package com.dranotia.exalocation.managers;

import data.Measurement;
import listeners.GpsAltitudeListener;
import utils.SourceConfig;

/**
 * Stand-in for the maker's location library (not available): after a source altitude changed,
 * tells the listener the altitude chosen from the enabled sources and any new extreme.
 */
final class AltitudeSources {
    private AltitudeSources() {
    }

    static void publish(Measurement measurement, SourceConfig sources, GpsAltitudeListener listener) {
        float altitude = sources.select(measurement);
        listener.onAltitudeChanged(altitude);
        if (altitude <= -9999) {
            return;
        }
        if (measurement.getMaxAltitude() <= -9999 || altitude > measurement.getMaxAltitude()) {
            listener.onMaxAltitudeChanged(altitude);
        }
        if (measurement.getMinAltitude() <= -9999 || altitude < measurement.getMinAltitude()) {
            listener.onMinAltitudeChanged(altitude);
        }
    }
}
