/*
 * Robolectric tests of SessionCalculator on a fresh SkiDatabase. setUp resets the database
 * singleton by reflection and stores one session with four route points. The tests cover
 * recalculation, cutting, dividing and the repair after a schema upgrade. Expected distances come
 * from GeoMath sums over the same stored points, and asynchronous work is awaited with a latch or
 * by polling.
 */
package app.altimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.db.SkiDatabase;
import app.model.MapRoute;
import app.model.Session;

@RunWith(RobolectricTestRunner.class)
public class SessionCalculatorTest {

    /**
     * Session id and timestamp base at once: points lie at ID + i × 10000 ms. The sessions written
     * by cut and divide are expected at ID + 1 and ID + 2.
     */
    private static final long ID = 1700000000000L;
    /**
     * Steps of +10, -5, +15 give 25 uphill, 5 downhill and 30 total, the values asserted below.
     */
    private static final double[] ALTITUDES = {1000, 1010, 1005, 1020};

    private Context context;
    private SkiDatabase db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        db = reopen();
        db.saveSession(new Session(ID, "Day", "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        // Four points about 56 m apart, 10 s apart: up 10, down 5, up 15.
        for (int i = 0; i < ALTITUDES.length; i++) {
            // The last argument 0 records the point without an issue; the first test adds one with
            // 1.
            db.insertMapRoute(new MapRoute(ID, 46.0 + i * 0.0005, 7.0, ID + i * 10000L, ALTITUDES[i], 5f, 6f, 0L, 0));
        }
    }

    private SkiDatabase reopen() throws Exception {
        // Clearing the private static instance makes getInstance build a new SkiDatabase, so a
        // changed database file is opened and upgraded again.
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return SkiDatabase.getInstance(context);
    }

    private ArrayList<MapRoute> points(long id) {
        return db.getMapRoutesAscending(id);
    }

    /**
     * Sums the legs between consecutive points from index from up to to, e.g. (0, 3) adds three
     * legs.
     */
    private static float distance(ArrayList<MapRoute> p, int from, int to) {
        float d = 0;
        for (int i = from; i < to; i++) {
            d += GeoMath.distance(p.get(i).getLatitude(), p.get(i).getLongitude(), p.get(i + 1).getLatitude(), p.get(i + 1).getLongitude());
        }
        return d;
    }

    /**
     * onComplete records the flag, while onUnchanged leaves it false; either one releases the
     * latch. A wait longer than 20 s fails the test.
     */
    private boolean recalculate(long id) throws InterruptedException {
        final boolean[] result = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        SessionCalculator.recalculateSessionAsync(context, id, new SessionCalculator.RecalcCallback() {
            @Override
            public void onComplete(boolean wasRecalculated, String message) {
                result[0] = wasRecalculated;
                done.countDown();
            }

            @Override
            public void onUnchanged() {
                done.countDown();
            }
        }, true);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void recalculateTakesDistanceAndAscentFromThePoints() throws Exception {
        // Taken before the extra point is inserted, so the expected distance excludes the leg to
        // 47.0, 8.0.
        float expected = distance(points(ID), 0, 3);
        // A point recorded with an issue is dropped by the run check.
        db.insertMapRoute(new MapRoute(ID, 47.0, 8.0, ID + 40000L, 3000, 5f, 6f, 0L, 1));

        assertTrue(recalculate(ID));

        Session session = db.getSession(ID);
        assertEquals(expected, session.getTotalDistance(), 0.5f);
        assertEquals(25f, session.getVerticalUphill(), 0.01f);
        assertEquals(5f, session.getVerticalDownhill(), 0.01f);
        // Three 10 s intervals give 30000 ms. The dropped point at +40000 adds no time, and its
        // altitude of 3000 does not become the maximum.
        assertEquals(30000L, session.getActivityTime());
        assertEquals(1020f, session.getMaxAltitude(), 0.01f);
    }

    @Test
    public void recalculateReportsMissingSessions() throws Exception {
        // Neither id 0 nor ID - 1 has a session, so no recalculation is reported.
        assertFalse(recalculate(0));
        assertFalse(recalculate(ID - 1));
    }

    @Test
    public void cutWritesTheKeptRangeUnderANewId() {
        ArrayList<MapRoute> points = points(ID);
        float expected = distance(points, 1, 2);

        // Indices 1 and 2 are both kept, two points asserted, so the cut covers the single leg
        // 1010 to 1005 and has 5 m downhill; the source keeps its four points.
        SessionCalculator.cutSession(context, db.getSession(ID), points, "Cut", 1, 2, true);

        Session cut = db.getSession(ID + 1);
        assertEquals("Cut", cut.getName());
        assertEquals(2, points(ID + 1).size());
        assertEquals(expected, cut.getTotalDistance(), 0.5f);
        assertEquals(5f, cut.getVerticalDownhill(), 0.01f);
        assertEquals(4, points(ID).size());
    }

    @Test
    public void divideSplitsPointsIntoTwoNewSessions() {
        ArrayList<MapRoute> points = points(ID);
        float first = distance(points, 0, 1);
        float second = distance(points, 2, 3);

        // Split at 1: the first session gets points 0 and 1, the second 2 and 3, so the leg
        // between points 1 and 2 belongs to neither. The source session is removed.
        SessionCalculator.divideSession(context, db.getSession(ID), points, "One", "Two", 1, true);

        assertFalse(db.hasSession(ID));
        Session one = db.getSession(ID + 1);
        Session two = db.getSession(ID + 2);
        assertEquals("One", one.getName());
        assertEquals("Two", two.getName());
        assertEquals(2, points(ID + 1).size());
        assertEquals(2, points(ID + 2).size());
        assertEquals(first, one.getTotalDistance(), 0.5f);
        assertEquals(second, two.getTotalDistance(), 0.5f);
        assertEquals(10f, one.getVerticalUphill(), 0.01f);
        assertEquals(15f, two.getVerticalUphill(), 0.01f);
    }

    @Test
    public void schemaUpgradeRepairsNegativeVerticalValues() throws Exception {
        // Resets the static flag so the repair thread can start again in this test run.
        Field created = MissingValueRepairThread.class.getDeclaredField("instanceCreated");
        created.setAccessible(true);
        created.set(null, false);
        // The three -1 values are the negative vertical figures the upgrade should replace.
        db.updateSession(new Session(ID, "Day", "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, 0, 0));
        SQLiteDatabase file = SQLiteDatabase.openDatabase(context.getDatabasePath("skitracker_store").getPath(), null, 0);
        // Version 15 had no Issue column in MapRoutes.
        file.execSQL("ALTER TABLE MapRoutes RENAME TO MapRoutes16");
        // Rebuilds MapRoutes without the Issue column, and setVersion(15) makes the next open run
        // the upgrade.
        file.execSQL("CREATE TABLE MapRoutes AS SELECT Id, SessionId, Latitude, Longitude, Timestamp, Altitude, AverageSpeed, MaxSpeed, MaxSpeedTime FROM MapRoutes16");
        file.setVersion(15);
        file.close();

        db = reopen();
        db.getSessions();
        // Polls up to 1000 × 50 ms, i.e. 50 s, for the vertical upgrade marker to reach 2.
        for (int i = 0; i < 1000 && AppSettings.getVerticalUpgrade(context) != 2; i++) {
            Thread.sleep(50);
        }

        assertEquals(2, AppSettings.getVerticalUpgrade(context));
        Session session = db.getSession(ID);
        // The repaired values match those derived from the points: 25 up, 5 down, 30 total.
        assertEquals(25f, session.getVerticalUphill(), 0.01f);
        assertEquals(5f, session.getVerticalDownhill(), 0.01f);
        assertEquals(30f, session.getVerticalTotal(), 0.01f);
    }
}
