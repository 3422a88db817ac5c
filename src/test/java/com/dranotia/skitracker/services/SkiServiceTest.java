/*
 * Robolectric tests that drive SkiService through its start intents, simulated location fixes and
 * app broadcasts, then check its state, its database rows and its notification. setUp clears the
 * database singleton, grants location permissions, enables GPS and names the networks. It then
 * creates one service with a no-op track listener and a latch that counts down on each session
 * save. recordTrack starts a measurement and feeds the four TRACK points ten simulated seconds
 * apart on the main looper. Database checks then wait on the latch or poll with waitFor, because
 * the saves finish off the test thread.
 */
package com.dranotia.skitracker.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.db.SkiDatabase;
import app.model.PausePoint;
import app.model.Session;
import callbacks.DisplayUpdater;

@RunWith(RobolectricTestRunner.class)
public class SkiServiceTest {
    // downhill 20 m in three ~56 m steps, then 5 m up
    private static final double[][] TRACK = {{46.0, 1000}, {46.0005, 990}, {46.0010, 980}, {46.0015, 985}};

    private Application app;
    private ShadowLocationManager locations;
    private ServiceController<SkiService> controller;
    private SkiService service;
    /**
     * A CountDownLatch cannot be reset once it reaches zero, so tests assign a new one before each
     * wait. The save listener reads this field on every call, so it always counts down the current
     * latch.
     */
    private CountDownLatch saved;

    @Before
    public void setUp() throws Exception {
        // Nulls the static singleton, so getInstance builds a new database for this test instead
        // of returning the one kept from an earlier test.
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf(app.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceHost.nameNetworks(app);
        controller = Robolectric.buildService(SkiService.class);
        service = controller.create().get();
        service.setTrackListener(() -> { });
        saved = new CountDownLatch(1);
        service.setSessionSaveListener(() -> saved.countDown());
    }

    private void command(String extra) {
        // Each command is one boolean extra keyed by its name, sent through the controller to
        // onStartCommand with flags 0 and start id 1.
        controller.withIntent(new Intent(app, SkiService.class).putExtra(extra, true)).startCommand(0, 1);
    }

    private void recordTrack() {
        command("start_measurement");
        // Location updates are requested here so that the fixes simulated below reach the
        // service's listener.
        service.startLocationUpdates();
        for (double[] p : TRACK) {
            // Idling the main looper ten seconds before each fix advances the simulated clocks and
            // runs posted work. This spaces the fixes in time, and the setTime and
            // setElapsedRealtimeNanos calls below take the advanced values.
            idle(Duration.ofSeconds(10));
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(p[0]);
            l.setLongitude(10.0);
            l.setAltitude(p[1]);
            l.setAccuracy(5);
            l.setSpeed(10);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            locations.simulateLocation(l);
        }
        // One more second lets the service handle the last fix before the caller stops or checks
        // it.
        idle(Duration.ofSeconds(1));
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 500 × 20 ms, about ten seconds. The final assert makes a condition that
        // never holds fail the test instead of hanging it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void sportChangedBeforeAnyRecordingIsAccepted() {
        // The sport type is changed in preferences and announced by a broadcast to this package
        // only. Since no measurement was started, the service must not begin recording.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("activity_type", 1).commit();
        app.sendBroadcast(new Intent("com.dranotia.skitracker.ACTIVITY_TYPE_CHANGED").setPackage(app.getPackageName()));
        idle(Duration.ofSeconds(1));
        assertFalse(service.isRecording());
    }

    @Test
    public void recordsTrackAndSavesItOnStop() throws Exception {
        // No screen listening: the stats still count.
        service.setTrackListener(null);
        recordTrack();
        command("stop_measurement");
        assertFalse(service.isRecording());
        service.saveSession();
        assertTrue(saved.await(20, TimeUnit.SECONDS));

        SkiDatabase db = SkiDatabase.getInstance(app);
        Session session = db.getSession(service.getSessionId());
        assertEquals(4, db.getMapRoutes(service.getSessionId()).size());
        // Three steps of about 55.6 m give about 167 m. The ski distance of about 111 m matches
        // only the two descending steps, because the last step climbs 5 m.
        assertEquals(167, session.getTotalDistance(), 2);
        assertEquals(111, session.getSkiDistance(), 2);
        assertEquals(1000, session.getMaxAltitude(), 0.01);
        assertEquals(980, session.getMinAltitude(), 0.01);
        assertEquals(5, session.getVerticalUphill(), 0.01);
        assertEquals(20, session.getVerticalDownhill(), 0.01);
        // Activity time must equal the service's elapsed time, and the simulated idling makes that
        // time positive.
        assertEquals(service.getElapsedTime(), session.getActivityTime());
        assertTrue(session.getActivityTime() > 0);
        // Each fix reports 10 m/s, which is 36 km/h.
        assertEquals(36, session.getMaxSpeed(), 0.1);
    }

    @Test
    public void pauseAddsOpenPauseRowThatResumeCloses() throws Exception {
        recordTrack();
        SkiDatabase db = SkiDatabase.getInstance(app);
        command("pause_measurement");
        assertTrue(service.isPaused());
        // Pausing must write exactly one pause row, whose resume time stays 0 while the pause is
        // open. The row is written off the test thread, so the test polls for it.
        waitFor(() -> db.getPausePointsForSession(service.getSessionId()).size() == 1);
        assertEquals(0, ((PausePoint) db.getPausePointsForSession(service.getSessionId()).get(0)).getResumeTime());

        service.resumeTracking();
        assertFalse(service.isPaused());
        // Resuming closes the same row by giving it a resume time greater than 0.
        waitFor(() -> ((PausePoint) db.getPausePointsForSession(service.getSessionId()).get(0)).getResumeTime() > 0);
    }

    @Test
    public void autosaveKeepsTheRoutePoints() throws Exception {
        recordTrack();
        SkiDatabase db = SkiDatabase.getInstance(app);
        for (int i = 0; i < 2; i++) {
            saved = new CountDownLatch(1);
            // Sixty simulated seconds are expected to bring one autosave per round. After both
            // saves the route must still hold exactly four points.
            idle(Duration.ofSeconds(60));
            assertTrue(saved.await(20, TimeUnit.SECONDS));
            assertEquals(4, db.getMapRoutes(service.getSessionId()).size());
        }
    }

    @Test
    public void restartFindsTheTrackingBackup() {
        command("start_measurement");
        long sessionId = service.getSessionId();

        // a new instance, as after the process was killed while recording
        SkiService restarted = Robolectric.buildService(SkiService.class).create().get();
        // The start command leaves a tracking backup in the database. A newly created instance
        // reads it as an interrupted recording that belongs to the same session id.
        assertTrue(restarted.wasTrackingInterrupted());
        assertEquals(sessionId, SkiDatabase.getInstance(app).getTrackingState().getSessionId());
    }

    @Test
    public void energyModeBroadcastRestartsLocationWithTheStoredMode() {
        // Stores location mode 3 and enables the network provider. After the broadcast, a network
        // fix must become the service's last location, which shows that location updates were
        // restarted with the stored mode.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("location_mode", 3).commit();
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        app.sendBroadcast(new Intent("com.dranotia.skitracker.GPS_ENERGY_MODE_CHANGED"));
        idle(Duration.ofSeconds(1));

        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(47.5);
        l.setLongitude(11.5);
        locations.simulateLocation(l);
        idle(Duration.ofSeconds(1));
        assertEquals(47.5, service.getLastLocation().getLatitude(), 1e-9);
    }

    @Test
    public void gpsSwitchedOffPausesRecordingAndKeepsBarometerState() {
        // Holds the GPS state at index 0 and the barometer state at index 2, as passed to
        // showStates.
        final int[] states = new int[3];
        service.setProviderListener(new listeners.ProviderListener() {
            @Override
            public void onProviderDisabled() {
            }

            @Override
            public void onProviderEnabled() {
            }
        });
        service.setDisplayUpdater(new DisplayUpdater() {
            @Override
            public void showValues(double gps, double network, double barometer) {
            }

            @Override
            public void showStates(int gps, int network, int barometer) {
                states[0] = gps;
                states[2] = barometer;
            }
        });
        recordTrack();
        // Switching GPS off during recording must pause the service and show GPS state 0. The
        // barometer state shown must still match the service's own.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle(Duration.ofSeconds(1));

        assertTrue(service.isPaused());
        assertEquals(0, states[0]);
        assertEquals(service.getBarometerState(), states[2]);
    }

    @Test
    public void theSettingsListHasOneEntryPerNotificationIntervalAndItsLastLeavesTheNotification() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.notification_time_row).performClick();
        // The dialog opened by the settings row lists one entry per notification interval.
        ListView times = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The service's cases: 0 every tick, 1..5 after 1, 5, 10, 30, 60 min, 6 never.
        assertEquals(7, times.getCount());
        // Choosing position 6 stores the "never" interval. Notification 277 is then posted once at
        // start and must not be replaced afterwards.
        times.performItemClick(null, 6, 6);

        command("start_measurement");
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        Notification started = notifications.getNotification(277);
        idle(Duration.ofSeconds(5));
        // assertSame confirms that five simulated seconds produced no new notification object for
        // id 277.
        assertSame(started, notifications.getNotification(277));
    }

    @Test
    public void anInterruptionRecordNamesTheAppsVersion() throws Exception {
        command("start_measurement");
        long sessionId = service.getSessionId();
        // started again after the process was killed, now without the location grant
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A new instance is started with a plain intent while the backup of the running session
        // remains and location is denied. It is expected to write an interruption row for that
        // session.
        Robolectric.buildService(SkiService.class).create().withIntent(new Intent(app, SkiService.class)).startCommand(0, 1);

        // The service's database file is opened read-only, so the row can be checked by table and
        // column name.
        SQLiteDatabase store = SQLiteDatabase.openDatabase(app.getDatabasePath("skitracker_store").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        waitFor(() -> DatabaseUtils.queryNumEntries(store, "SessionInterruptions") > 0);
        try (Cursor row = store.rawQuery("SELECT SessionId, Extra FROM SessionInterruptions", null)) {
            row.moveToFirst();
            assertEquals(sessionId, row.getLong(0));
            // The Extra column must begin with the app version label. The assertion message prints
            // the actual value if it does not.
            assertTrue(row.getString(1), row.getString(1).startsWith("App: 1.0 - "));
        }
        store.close();
    }
}
