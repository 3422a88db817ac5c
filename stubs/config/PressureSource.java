package config;

/**
 * Stand-in for the maker's location library (not available): where a pressure value comes from.
 */
public enum PressureSource {
    SENSOR,
    NETWORK_SEA_LEVEL
}
