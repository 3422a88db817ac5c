package callbacks;

/**
 * Receives the speed of a running run in km/h.
 */
public interface SpeedValueListener {
    void onSpeedValue(float value);
}
