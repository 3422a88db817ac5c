package app.units;

/**
 * Units chosen by the default preference "units" (0 = metric, anything else imperial).
 */
public enum UnitSystem {
    METRIC,
    IMPERIAL
}
