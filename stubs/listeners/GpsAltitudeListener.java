package listeners;

import config.PressureSource;

/**
 * Stand-in for the maker's location library (not available): receives the altitudes of the GPS, network and barometer sources, the altitude chosen from them and its extremes, and pressures.
 */
public interface GpsAltitudeListener {
    void onGpsAltitudeChanged(float altitude);

    void onAltitudeChanged(float altitude);

    void onMaxAltitudeChanged(float altitude);

    void onMinAltitudeChanged(float altitude);

    void onAltitudeResult(double altitude, boolean isNetworkSensor);

    void onPressureChanged(double pressure, PressureSource type);

    void onNetworkAltitudeChanged(double altitude);

    void onNetworkAltitudeUnavailable();
}
