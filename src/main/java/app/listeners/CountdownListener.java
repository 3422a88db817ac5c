package app.listeners;

/**
 * Told by CountdownPickerDialog each time the fast ride countdown value changes.
 */
public interface CountdownListener {
    void onCountdownValueChanged(int value);
}
