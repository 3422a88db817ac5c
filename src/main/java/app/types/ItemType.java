package app.types;

/**
 * Kind of a tracker summary card. SummaryAdapter uses the ordinal as the view type, so the order
 * follows the cards as TrackerFragment builds them.
 */
public enum ItemType {
    SPEED,
    DISTANCE,
    TIME,
    ALTITUDE,
    FAST_RIDE
}
