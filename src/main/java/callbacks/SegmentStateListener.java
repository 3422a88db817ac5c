package callbacks;

/**
 * Told when a run starts and ends.
 */
public interface SegmentStateListener {
    void onSegmentEnded();

    void onSegmentStarted();
}
