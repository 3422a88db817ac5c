package config;

import android.location.LocationManager;

/**
 * Stand-in for the maker's location library (not available): which Android provider delivers the
 * locations. The order matches LocationInterval and LocationAccuracy.
 */
public enum LocationPriority {
    HIGHEST(LocationManager.GPS_PROVIDER),
    FAST(LocationManager.GPS_PROVIDER),
    BALANCED(LocationManager.GPS_PROVIDER),
    LOW_POWER(LocationManager.NETWORK_PROVIDER),
    PASSIVE(LocationManager.PASSIVE_PROVIDER);

    private final String provider;

    LocationPriority(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }
}
