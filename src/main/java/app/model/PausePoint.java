package app.model;

import android.content.ContentValues;

import app.db.SessionBundle;
import app.db.TableRow;

/**
 * A pause of a session: the point it started at, when it was paused and when it was resumed
 * (0 while still paused). Stored in table PausePoint / PausePointBackup.
 */
public class PausePoint implements SessionBundle {

    // Variables

    private long id;
    private long sessionId;
    private long pointId;
    private long pauseTime;
    private long resumeTime;

    // Constructors

    public PausePoint(long id, long sessionId, long pointId, long pauseTime, long resumeTime) {
        this.id = id;
        this.sessionId = sessionId;
        this.pointId = pointId;
        this.pauseTime = pauseTime;
        this.resumeTime = resumeTime;
    }

    // Getters

    /** Row id in the PausePoint table */
    public long getId() {
        return id;
    }

    public long getSessionId() {
        return sessionId;
    }

    public long getPointId() {
        return pointId;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public long getResumeTime() {
        return resumeTime;
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    /** Converts object to TableRow instance for database use */
    @Override
    public TableRow[] getRows() {
        return getRows(false);
    }

    /** Converts object to TableRow instance for database use */
    @Override
    public TableRow[] getRows(boolean backupMode) {
        ContentValues values = new ContentValues();
        // id is not written, so the database assigns the row id.
        values.put("sessionId", Long.valueOf(sessionId));
        values.put("pointId", Long.valueOf(pointId));
        values.put("pauseTime", Long.valueOf(pauseTime));
        values.put("resumeTime", Long.valueOf(resumeTime));
        TableRow row = new TableRow(backupMode ? "PausePointBackup" : "PausePoint", values);
        return new TableRow[] { row };
    }
}
