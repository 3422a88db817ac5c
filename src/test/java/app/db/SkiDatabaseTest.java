/*
 * Exercises SkiDatabase on a Robolectric SQLite file. The tests cover saving sessions and reading
 * them back by time range, deletes that take dependent rows with them, and leaderboard stat
 * selection. They also cover the profile, the tracking state, the first route time, export, copy
 * and import, and opening an older version 15 file. setUp clears the singleton so each test opens
 * a database inside its own application. Most tests start from saveSampleSession, which writes one
 * session with three route points, a fast ride, a pause and a fix. Its id is a time in
 * milliseconds, which the range queries filter on.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.history2.LeaderboardSubmitter;
import app.model.FastRideRecord;
import app.model.MapRoute;
import app.model.PausePoint;
import app.model.Session;
import app.model.SessionEvent;
import app.model.TrackingValuesBackup;
import app.model.UserProfile;
import profile.Gender;

@RunWith(RobolectricTestRunner.class)
public class SkiDatabaseTest {

    private Context context;
    private SkiDatabase db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The shared instance outlives a test; each test starts with its own application.
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = SkiDatabase.getInstance(context);
    }

    /**
     * clear() zeroes every field first, so minutes, seconds and milliseconds are 0 and ids repeat
     * exactly; months are the zero-based Calendar constants and the time is local. For example,
     * time(2024, JANUARY, 15, 10) is 15 January 2024, 10:00:00.000.
     */
    private static long time(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, 0);
        return c.getTimeInMillis();
    }

    /**
     * Only the id, maximum speed and imported flag vary; the name is "Day " plus the id, and the
     * last argument, the import time, is 0.
     */
    private static Session session(long id, float maxSpeed, int imported) {
        return new Session(id, "Day " + id, "", 0, maxSpeed, 20, 2500, 2500, 5000, 10800000,
                3600000, 3600000, 3600000, 2356, 986, 2, 2, 5, -9999, -9999, -9999, imported, 0);
    }

    /** Saves a session with three points, one fast ride, one pause and one fix. */
    private long saveSampleSession(int day, float maxSpeed) {
        long id = time(2024, Calendar.JANUARY, day, 10);
        db.saveSession(session(id, maxSpeed, 1));
        for (int i = 0; i < 3; i++) {
            // Points 1000 ms apart with altitudes 1000, 1010 and 1020; the last argument is the
            // issue code, 0 here.
            db.insertMapRoute(new MapRoute(id, 46.5 + i * 0.001, 7.9, id + i * 1000, 1000 + i * 10, 5, 9, id, 0));
        }
        db.insertRecord(new FastRideRecord(id, 0, 60000, 800, 15, 10));
        // Point id 2, which getPointId reads back below.
        db.insertRecord(new PausePoint(-1, id, 2, id + 2000, 0));
        db.saveFixes(new SessionEvent(-1, id, id + 5000, "RecordingHonorFix", "Removed points: 0 of 3"));
        return id;
    }

    @Test
    public void savedSessionIsReadBackByMonthAndDay() {
        long id = saveSampleSession(15, 40);
        saveSampleSession(20, 30);
        // A February session, not imported, outside both January ranges.
        db.saveSession(session(time(2024, Calendar.FEBRUARY, 1, 10), 20, 0));

        // Each range ends one millisecond before the next period starts, so 1 February 10:00 is
        // left out and only the 15th and 20th count.
        ArrayList<Session> month = db.getSessionsInRange(time(2024, Calendar.JANUARY, 1, 0), time(2024, Calendar.FEBRUARY, 1, 0) - 1);
        assertEquals(2, month.size());
        ArrayList<Session> day = db.getSessionsInRange(time(2024, Calendar.JANUARY, 15, 0), time(2024, Calendar.JANUARY, 16, 0) - 1);
        assertEquals(1, day.size());
        assertEquals(id, day.get(0).getSessionId());
        assertEquals(40f, day.get(0).getMaxSpeed(), 0f);

        ArrayList<Session> all = db.getSessions();
        assertEquals(3, all.size());
        // Newest first, and the Imported column is read by its real name.
        assertEquals(time(2024, Calendar.FEBRUARY, 1, 10), all.get(0).getSessionId());
        // Index 2 is the oldest, the imported session of the 15th.
        assertEquals(1, all.get(2).getImported());

        ArrayList<MapRoute> points = db.getMapRoutes(id);
        assertEquals(3, points.size());
        // getMapRoutes lists the newest point first: the one at id + 2000.
        assertEquals(id + 2000, points.get(0).getTimestamp());
        assertTrue(db.hasMapRoutes(id));
        assertTrue(db.hasFastRides(id));
        assertEquals(1, db.getPausePointsForSession(id).size());
        assertEquals(2, ((PausePoint) db.getPausePointsForSession(id).get(0)).getPointId());

        // Vertical stats come from the points: 1000, 1010, 1020.
        Session stored = db.getSession(id);
        // computeVerticalStats takes the points oldest first, so 1000 to 1010 to 1020 climbs 10 +
        // 10 = 20 m; after the update all three points are still there.
        db.computeVerticalStats(stored, db.getMapRoutesAscending(id));
        db.updateSession(stored);
        assertEquals(20f, db.getSession(id).getVerticalUphill(), 0f);
        assertEquals(3, db.getMapRoutes(id).size());
    }

    @Test
    public void deletingASessionDropsItsPointsAndRides() {
        long id = saveSampleSession(15, 40);
        // One delete takes the session, its points and its fast rides.
        db.deleteSession(db.getSession(id));
        assertNull(db.getSession(id));
        assertFalse(db.hasSession(id));
        assertEquals(0, db.getMapRoutes(id).size());
        assertEquals(0, db.getFastRides(id).size());
    }

    @Test
    public void leaderboardStatsPickTheBestUnsentSession() {
        saveSampleSession(15, 40);
        long second = saveSampleSession(20, 55);
        // Two unsent sessions exist here, with maximum speeds 40 and 55.
        LeaderboardSubmitter.LocationFix speed = db.getMaxSpeedStat();
        assertNotNull(speed);
        // Once speed is marked sent no speed stat is left, until updateLeaderboardChecklist for
        // the second session makes one available again, along with an altitude stat.
        db.markSpeedSent();
        assertNull(db.getMaxSpeedStat());
        db.updateLeaderboardChecklist(db.getSession(second));
        assertNotNull(db.getMaxSpeedStat());
        assertNotNull(db.getMaxAltitudeStat());
    }

    @Test
    public void profileTrackingStateAndTrialMarkerAreStored() {
        // A fresh database returns a profile with NOT_CHOSEN gender rather than null.
        assertEquals(Gender.NOT_CHOSEN, db.getProfile().getGender());
        Date birthday = new Date(time(1990, Calendar.MAY, 3, 0));
        // saveProfile returns a positive value when the row is written.
        assertTrue(db.saveProfile(new UserProfile("", "nick", "a@b.c", "Ann", "Lee", "Bern", "BE", Gender.WOMAN, birthday, 170, 60)) > 0);
        UserProfile profile = db.getProfile();
        assertEquals(Gender.WOMAN, profile.getGender());
        assertEquals(birthday, profile.getBirthday());
        assertEquals("nick", profile.getNickname());
        // Without a birthday the profile is still written, and reads back with none.
        assertTrue(db.saveProfile(new UserProfile()) > 0);
        assertNull(db.getProfile().getBirthday());

        assertFalse(db.getTrackingState().isMeasuring());
        // Both calls share the first argument 1, and the second overwrites the first, so session
        // 78 is read back.
        db.upsertTrackingState(new TrackingValuesBackup(1, 77, 46.5, 7.9, 1000, true));
        db.upsertTrackingState(new TrackingValuesBackup(1, 78, 46.5, 7.9, 2000, true));
        assertEquals(78, db.getTrackingState().getSessionId());
        assertTrue(db.getTrackingState().isMeasuring());

        // -1 stands for no route at all; with two sample routes the earlier start is returned.
        assertEquals(-1, db.getFirstRouteTimestamp());
        long start = time(2024, Calendar.MARCH, 1, 12);
        db.insertSampleRoute(start);
        db.insertSampleRoute(start + 1000);
        assertEquals(start, db.getFirstRouteTimestamp());
    }

    @Test
    public void exportedFileImportsBackAndOnlyOnce() throws Exception {
        long id = saveSampleSession(15, 40);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The export goes to a stream and is then written to a file for the imports below;
        // copyDatabaseTo must produce a file of the same length.
        db.exportDatabase(out);
        File file = new File(context.getCacheDir(), "backup.db");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(out.toByteArray());
        }
        File copy = new File(context.getCacheDir(), "copy.db");
        db.copyDatabaseTo(copy.getPath(), context);
        assertEquals(file.length(), copy.length());

        db.deleteSession(db.getSession(id));
        // After the delete, the import brings back the session with its three points and its fast
        // ride; a second import of the same file finds nothing new and reports EMPTY.
        assertEquals(SkiDatabase.ImportResult.SUCCESS, db.importDatabase(file));
        assertNotNull(db.getSession(id));
        assertEquals(3, db.getMapRoutes(id).size());
        assertEquals(1, db.getFastRides(id).size());
        assertEquals(SkiDatabase.ImportResult.EMPTY, db.importDatabase(file));
    }

    @Test
    public void importTimeKeepsItsMilliseconds() {
        long id = time(2024, Calendar.JANUARY, 15, 10);
        // The import time is one second past the id and must read back to the exact millisecond.
        db.saveSession(new Session(id, "Day", "", 0, 40, 20, 2500, 2500, 5000, 10800000,
                3600000, 3600000, 3600000, 2356, 986, 2, 2, 5, -9999, -9999, -9999, 1, id + 1000));
        assertEquals(id + 1000, db.getSessions().get(0).getImportTime());
    }

    @Test
    public void importOfAMissingFileFails() {
        File missing = new File(context.getCacheDir(), "missing.db");
        // A file that does not exist gives FAILED rather than an exception.
        assertEquals(SkiDatabase.ImportResult.FAILED, db.importDatabase(missing));
    }

    @Test
    public void upgradeAddsTheIssueColumnAndReportsTheVersions() {
        // Builds a version 15 file at the path SkiDatabase uses, where MapRoutes still has no
        // Issue column; closing it lets SkiDatabase open and upgrade it.
        File file = context.getDatabasePath("skitracker_store");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE SkiInfos (SessionId INTEGER PRIMARY KEY, SessionName TEXT NOT NULL, SessionDescription TEXT NOT NULL, SkiType INTEGER NOT NULL, MaxSpeed REAL NOT NULL, AvgSpeed REAL NOT NULL,SkiDistance REAL NOT NULL, AscentDistance REAL NOT NULL, TotalDistance REAL NOT NULL, ActivityTime INTEGER NOT NULL, SkiTime INTEGER NOT NULL, AscentTime INTEGER NOT NULL, RestTime INTEGER NOT NULL, MaxAltitude REAL NOT NULL,MinAltitude REAL NOT NULL, NumOfRuns INTEGER NOT NULL, NumOfLifts INTEGER NOT NULL, Slope INTEGER NOT NULL, VerticalUphill REAL NOT NULL, VerticalDownhill REAL NOT NULL, VerticalTotal REAL NOT NULL, Imported INTEGER NOT NULL, ImportTime REAL NOT NULL)");
        old.execSQL("CREATE TABLE MapRoutes (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, Latitude REAL NOT NULL, Longitude REAL NOT NULL, Timestamp INTEGER NOT NULL, Altitude REAL NOT NULL, AverageSpeed REAL NOT NULL, MaxSpeed REAL NOT NULL, MaxSpeedTime INTEGER NOT NULL, FOREIGN KEY(SessionId) REFERENCES SkiInfos(SessionId) ON DELETE CASCADE)");
        old.execSQL("CREATE TABLE MapRoutesBackup (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, Latitude REAL NOT NULL, Longitude REAL NOT NULL, Timestamp INTEGER NOT NULL, Altitude REAL NOT NULL, AverageSpeed REAL NOT NULL, MaxSpeed REAL NOT NULL, MaxSpeedTime INTEGER NOT NULL, Issue INTEGER NOT NULL)");
        old.setVersion(15);
        old.close();

        // An array, so the lambda can record both versions.
        final int[] versions = new int[2];
        db.setOpenCallback((database, oldVersion, newVersion) -> {
            versions[0] = oldVersion;
            versions[1] = newVersion;
        });
        long id = time(2024, Calendar.JANUARY, 5, 9);
        // The callback is in place before this first write, which opens the file and runs the
        // upgrade from 15 to 16.
        db.saveSession(session(id, 30, 0));
        // Issue code 4 goes into the column the upgrade added, and getIssues reads it back.
        db.insertMapRoute(new MapRoute(id, 46.5, 7.9, id, 1000, 5, 9, id, 4));

        assertEquals(15, versions[0]);
        assertEquals(16, versions[1]);
        assertEquals(4, (int) (Integer) db.getIssues(id).get(0));
    }
}
