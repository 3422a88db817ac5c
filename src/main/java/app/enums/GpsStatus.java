package app.enums;

/**
 * State of the GPS fix as SkiService reports it to the tracker screen.
 */
public enum GpsStatus {
    DISABLED,
    CONNECTING,
    WEAK_SIGNAL,
    GOOD_SIGNAL,
    PAUSED
}
