package app.altimeter;

/**
 * Map drawing settings: whether distances on the map are shown in imperial units.
 */
public class MapHelper {
    private boolean mIsImperial;

    public void setmIsImperial(boolean isImperial) {
        mIsImperial = isImperial;
    }
}
