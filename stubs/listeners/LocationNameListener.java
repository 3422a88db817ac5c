package listeners;

/**
 * Stand-in for the maker's location library (not available): receives the name of the place at the current position.
 */
public interface LocationNameListener {
    void onLocationNameChanged(String name);
}
