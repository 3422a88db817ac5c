package callbacks;

/**
 * Receives the current, lowest and highest altitude.
 */
public interface AltitudeValuesListener {
    void onAltitudeValuesChanged(float current, float min, float max);
}
