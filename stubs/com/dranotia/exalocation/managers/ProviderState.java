package com.dranotia.exalocation.managers;

/**
 * Stand-in for the maker's location library (not available): whether the GPS provider is on.
 */
public class ProviderState {
    private static ProviderState instance;
    private boolean enabled;

    public static synchronized ProviderState getInstance() {
        if (instance == null) {
            instance = new ProviderState();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
