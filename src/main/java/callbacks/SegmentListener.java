package callbacks;

/**
 * Receives the result of a finished run: distance, altitude change, start time, end time and duration.
 */
public interface SegmentListener {
    void onSegmentData(double first, double second, long third, long fourth, long fifth);
}
