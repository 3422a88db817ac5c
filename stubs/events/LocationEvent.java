package events;

/**
 * Stand-in for the maker's location library (not available): a change of the location service's
 * state, such as updates started or stopped for a provider.
 */
public class LocationEvent {
    private final String type;
    private final String provider;
    private final long time;

    public LocationEvent(String type, String provider) {
        this.type = type;
        this.provider = provider;
        this.time = System.currentTimeMillis();
    }

    public String getType() {
        return type;
    }

    public String getProvider() {
        return provider;
    }

    public long getTime() {
        return time;
    }
}
