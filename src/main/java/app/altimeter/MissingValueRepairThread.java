/*
 * Repairs stored sessions on a background thread, with at most one instance handed out while the
 * class is loaded. It loads every session from SkiDatabase and, for each one with a negative
 * ascent, descent or max speed, recomputes its vertical stats from the session's ascending map
 * routes and saves it.
 */
package app.altimeter;

import android.content.Context;

import java.util.ArrayList;

import app.db.SkiDatabase;
import app.model.Session;

public class MissingValueRepairThread extends Thread {

    private final Context context;
    private static boolean instanceCreated = false;

    private MissingValueRepairThread(Context context) {
        this.context = context;
    }

    /**
     * Returns null on every call after the first, even if the first instance was never started, so
     * callers must check for null before calling start().
     */
    public static MissingValueRepairThread createOnce(Context context) {
        if (!instanceCreated) {
            instanceCreated = true;
            return new MissingValueRepairThread(context);
        } else {
            return null;
        }
    }

    @Override
    public void run() {
        super.run();
        SkiDatabase database = SkiDatabase.getInstance(context);
        ArrayList<Session> sessions = database.getSessions();
        for (int i = 0; i < sessions.size(); i++) {
            Session session = sessions.get(i);
            // Recompute stats for sessions that still hold negative values
            if (session.getAscent() < 0 || session.getDescent() < 0 || session.getMaxSpeed() < 0) {
                database.computeVerticalStats(session, database.getMapRoutesAscending(session.getId()));
                database.updateSession(session);
            }
        }
        // Runs only after the loop, so upgrade level 2 is recorded once every session has been
        // checked.
        AppSettings.setVerticalUpgrade(context, 2);
    }

}
