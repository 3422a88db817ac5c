package listeners;

/**
 * Stand-in for the maker's location library (not available): told when the GPS provider is switched off or on.
 */
public interface ProviderListener {
    void onProviderDisabled();

    void onProviderEnabled();
}
