package models;

import android.content.ContentValues;

import app.db.SessionBundle;
import app.db.TableRow;

/**
 * Why tracking could not go on (a foreground start refused), with the permissions granted and the
 * app/system versions. Stored in table SessionInterruptions.
 */
public class ErrorLog implements SessionBundle {
    private final long id;
    private final long sessionId;
    private final long timestamp;
    private final String reason;
    private final String permissions;
    private final String extra;

    public ErrorLog(long id, long sessionId, long timestamp, String reason, String permissions, String extra) {
        this.id = id;
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.reason = reason;
        this.permissions = permissions;
        this.extra = extra;
    }

    @Override
    public TableRow[] getRows() {
        return getRows(false);
    }

    /** There is no backup table; both modes give the SessionInterruptions row. */
    @Override
    public TableRow[] getRows(boolean backupMode) {
        ContentValues values = new ContentValues();
        // id is not written, so the database assigns the row id.
        values.put("SessionId", sessionId);
        values.put("Timestamp", timestamp);
        values.put("Reason", reason);
        values.put("Permissions", permissions);
        values.put("Extra", extra);
        return new TableRow[]{new TableRow("SessionInterruptions", values)};
    }
}
