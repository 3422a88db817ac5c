package callbacks;

/**
 * Receives the barometer's readings: pressure in hPa and the altitude derived from it.
 */
public interface SensorValuesListener {
    void onSensorValues(float first, float second);
}
