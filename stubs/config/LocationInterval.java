package config;

/**
 * Stand-in for the maker's location library (not available): time between location updates. The
 * order matches LocationAccuracy and LocationPriority (one energy mode per position).
 */
public enum LocationInterval {
    FASTEST(500L),
    FAST(1000L),
    NORMAL(2000L),
    SLOW(5000L),
    SLOWEST(10000L);

    private final long millis;

    LocationInterval(long millis) {
        this.millis = millis;
    }

    public long getMillis() {
        return millis;
    }
}
