package callbacks;

/**
 * Shows the altitude of each source (GPS, network, barometer; -9999 for none) and each source's state (0 off, 1 waiting, 2 value, 4 sensor, 5 disabled, 6 out of range).
 */
public interface DisplayUpdater {
    void showValues(double gps, double network, double barometer);

    void showStates(int gps, int network, int barometer);
}
