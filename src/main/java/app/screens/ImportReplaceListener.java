package app.screens;

/**
 * The two buttons of app.dialogs.ConfirmDialog: replace the data with the imported data, or keep it.
 */
public interface ImportReplaceListener {
    void onReplaceConfirmed();

    void onReplaceCancelled();
}
