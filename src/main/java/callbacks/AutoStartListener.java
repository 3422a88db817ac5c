package callbacks;

/**
 * Receives the countdown and start of an armed run.
 */
public interface AutoStartListener {
    void onAutoStartCancelled();

    void onAutoStartCountdown(int value);

    void onAutoStarted();

    void onRunIdle();
}
