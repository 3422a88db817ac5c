package callbacks;

/**
 * Receives the elapsed recording time in ms, once a second.
 */
public interface StatsListener {
    void onElapsedTimeChanged(long elapsedTime);
}
