package gps;

/**
 * Stand-in for the maker's location library (not available): the satellites in view and in use.
 */
public class SatelliteInfo {
    private final int inView;
    private final int inUse;

    public SatelliteInfo(int inView, int inUse) {
        this.inView = inView;
        this.inUse = inUse;
    }

    public int getInView() {
        return inView;
    }

    public int getInUse() {
        return inUse;
    }
}
