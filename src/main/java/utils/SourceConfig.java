package utils;

import android.content.Context;

import data.Measurement;

/**
 * Which altitude sources are switched on, and the altitude taken from them: the barometer first,
 * then the network, then GPS; -9999 when none has a value.
 */
public class SourceConfig {
    private boolean networkEnabled;
    private boolean gpsEnabled;
    private boolean pressureEnabled;

    public SourceConfig(Context context) {
    }

    public void setEnabledSources(boolean network, boolean gps, boolean pressure) {
        networkEnabled = network;
        gpsEnabled = gps;
        pressureEnabled = pressure;
    }

    public boolean isNetworkEnabled() {
        return networkEnabled;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public boolean isPressureEnabled() {
        return pressureEnabled;
    }

    public float select(Measurement measurement) {
        if (pressureEnabled && measurement.getBarometerAltitude() > -9999) {
            return measurement.getBarometerAltitude();
        }
        if (networkEnabled && measurement.getNetworkAltitude() > -9999) {
            return measurement.getNetworkAltitude();
        }
        if (gpsEnabled && measurement.getGpsAltitude() > -9999) {
            return measurement.getGpsAltitude();
        }
        return -9999;
    }

    /** Sets the measurement's altitude from the enabled sources. */
    public void apply(Measurement measurement) {
        measurement.setAltitude(select(measurement));
    }
}
