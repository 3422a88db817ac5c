package callbacks;

/**
 * Receives the altitude of the newest track point.
 */
public interface CurrentAltitudeListener {
    void onCurrentAltitudeChanged(float altitude);
}
