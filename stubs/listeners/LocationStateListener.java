package listeners;

import events.LocationEvent;

/**
 * Stand-in for the maker's location library (not available): receives the location service's state.
 */
public interface LocationStateListener {
    void onLocationEvent(LocationEvent event);

    void onLocationServiceStopped();

    void resumeLocationUpdates();
}
