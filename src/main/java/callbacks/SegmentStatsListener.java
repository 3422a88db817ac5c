package callbacks;

/**
 * Receives the descent, ascent and steepest slope of the recorded segments.
 */
public interface SegmentStatsListener {
    void onSegmentStatsChanged(float descent, float ascent, float maxSlope);
}
