package callbacks;

/**
 * Told (on a worker thread) after a session has been written to the database.
 */
public interface SessionSaveListener {
    void onSessionSaved();
}
