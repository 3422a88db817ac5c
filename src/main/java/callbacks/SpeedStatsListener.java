package callbacks;

/**
 * Receives the maximum, average and last speed in km/h.
 */
public interface SpeedStatsListener {
    void onSpeedStatsChanged(float max, float avg, float last);
}
