package listeners;

/**
 * Stand-in for the maker's location library (not available): told how good the GPS signal is.
 */
public interface SignalStrengthListener {
    void onGoodSignal();

    void onWeakSignal();

    void onSignalLost();
}
