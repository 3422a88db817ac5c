package app.listeners;

/**
 * OK in FastRideStartDialog.
 */
public interface FastRideStartListener {
    void onFastRideStartConfirmed();
}
