package callbacks;

/**
 * Receives the number of runs, lifts and rests so far.
 */
public interface RouteListener {
    void onCountersChanged(int runs, int lifts, int rests);
}
