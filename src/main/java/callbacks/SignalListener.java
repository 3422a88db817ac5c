package callbacks;

import app.enums.GpsStatus;

/**
 * Receives the state of the GPS fix.
 */
public interface SignalListener {
    void onGpsStatusChanged(GpsStatus status);
}
