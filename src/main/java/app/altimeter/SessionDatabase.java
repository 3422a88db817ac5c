package app.altimeter;

import android.content.Context;

import java.util.ArrayList;

import app.model.MapRoute;
import app.model.Session;

/**
 * In-memory hand-over from the cut screen to the save screens: the sessions and the point lists
 * in the order they were added (slot 0 is the original), the chosen point indices and whether the
 * new sessions are named by date and time. One instance for the whole process.
 */
public class SessionDatabase {
    private static SessionDatabase instance;

    private final ArrayList<Session> sessions = new ArrayList<>();
    private final ArrayList<ArrayList<MapRoute>> trackPoints = new ArrayList<>();
    private int startIndex;
    private int endIndex;
    private boolean useDateName;

    public static synchronized SessionDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new SessionDatabase();
        }
        return instance;
    }

    public synchronized void clear() {
        sessions.clear();
        trackPoints.clear();
        startIndex = 0;
        endIndex = 0;
        useDateName = false;
    }

    public synchronized void addSession(Session session) {
        sessions.add(session);
    }

    public synchronized Session getSession(int slot) {
        return sessions.get(slot);
    }

    public synchronized void addTrackPoints(ArrayList<MapRoute> points) {
        trackPoints.add(points);
    }

    public synchronized ArrayList<MapRoute> getTrackPoints(int slot) {
        return trackPoints.get(slot);
    }

    public synchronized void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public synchronized int getStartIndex() {
        return startIndex;
    }

    public synchronized void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public synchronized int getEndIndex() {
        return endIndex;
    }

    public synchronized void setUseDateName(boolean useDateName) {
        this.useDateName = useDateName;
    }

    public synchronized boolean isUseDateName() {
        return useDateName;
    }
}
