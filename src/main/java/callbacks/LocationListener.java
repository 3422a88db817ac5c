package callbacks;

/**
 * Receives each new position.
 */
public interface LocationListener {
    void onPositionChanged(double latitude, double longitude);
}
