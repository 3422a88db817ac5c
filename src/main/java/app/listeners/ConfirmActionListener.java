package app.listeners;

/**
 * The two closing buttons of ConfirmDialog2.
 */
public interface ConfirmActionListener {
    void onConfirmed();

    void onCancelled();
}
