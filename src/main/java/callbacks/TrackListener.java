package callbacks;

/**
 * Told when a point is added to the recorded track.
 */
public interface TrackListener {
    void onTrackPointAdded();
}
