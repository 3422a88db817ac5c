package config;

/**
 * Stand-in for the maker's location library (not available): the accuracy in metres up to which a
 * GPS fix counts as a good signal. The order matches LocationInterval and LocationPriority.
 */
public enum LocationAccuracy {
    HIGH(10f),
    NORMAL(25f),
    MEDIUM(50f),
    LOW(100f),
    LOWEST(500f);

    private final float meters;

    LocationAccuracy(float meters) {
        this.meters = meters;
    }

    public float getMeters() {
        return meters;
    }
}
