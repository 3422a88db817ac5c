package callbacks;

/**
 * Receives the running time of a run in ms.
 */
public interface TimeListener {
    void onTimeChanged(long currentTime);
}
