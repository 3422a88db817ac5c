package config;

/**
 * Stand-in for the maker's location library (not available): how often the location manager checks
 * that updates still arrive.
 */
public enum CheckInterval {
    EVERY_TEN_MINUTES(10 * 60 * 1000L);

    private final long millis;

    CheckInterval(long millis) {
        this.millis = millis;
    }

    public long getMillis() {
        return millis;
    }
}
