package app.model;

import android.content.ContentValues;

import app.db.SessionBundle;
import app.db.TableRow;

/**
 * A fix applied to a recorded session (reason and details), stored in table SessionFixes.
 */
public class SessionEvent implements SessionBundle {

    // Variables

    /** -1 for an event not stored yet */
    private long id;
    private long sessionId;
    private long timestamp;
    private String reason;
    private String extra;

    // Constructors

    public SessionEvent(long id, long sessionId, long timestamp, String reason, String extra) {
        this.id = id;
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.reason = reason;
        this.extra = extra;
    }

    // Getters

    public long getId() {
        return id;
    }

    public long getSessionId() {
        return sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getReason() {
        return reason;
    }

    public String getExtra() {
        return extra;
    }

    /** Converts object to TableRow instance for database use */
    @Override
    public TableRow[] getRows() {
        return getRows(false);
    }

    /** SessionFixes has no backup table, so backupMode changes nothing */
    @Override
    public TableRow[] getRows(boolean backupMode) {
        ContentValues values = new ContentValues();
        // Id is AUTOINCREMENT and is assigned by the database.
        values.put("SessionId", Long.valueOf(sessionId));
        values.put("Timestamp", Long.valueOf(timestamp));
        values.put("Reason", reason);
        values.put("Extra", extra);
        return new TableRow[] { new TableRow("SessionFixes", values) };
    }
}
