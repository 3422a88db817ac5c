/*
 * Robolectric tests drive MainActivity's tracker and history pages against the SkiService that
 * ServiceHost.attach returns, and check the dialogs each action opens, what they store, and what
 * the service records. setUp suppresses the power-saver warning, grants location and turns GPS on.
 * Each test then calls launch, or builds MainActivity itself when it needs to recreate it. idle
 * pumps the main looper and then delivers queued service starts; tapReady starts or stops
 * recording; ride feeds simulated GPS fixes. Dialogs are found by their fragment tags. Database
 * writes finish off the main thread, so the tests poll for them with waitFor or a sleep loop.
 */
package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.location.Location;
import android.os.SystemClock;
import android.view.View;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.services.ServiceHost;
import com.dranotia.skitracker.services.SkiService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.altimeter.AppSettings;
import app.altimeter.UnitFormatter;
import app.model.FastRideRecord;
import app.db.SkiDatabase;
import app.dialogs.PowerSaverDialog;
import app.dialogs.SensorSettingsDialog;
import app.history.HistoryFragment;
import app.model.Session;
import util.AppUtils;

/** The dialogs that the tracker page and the history beside it open, each from its caller. */
@RunWith(RobolectricTestRunner.class)
public class TrackerDialogsTest {

    private Application app;
    private SkiService service;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The power-saver hide flag is stored before any launch, so that warning is not shown
        // during the tests; the last test asserts it is not showing.
        AppUtils.getPreferences(app).edit().putBoolean(PowerSaverDialog.prefHideWarning, true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        gps(true);
        // The same service instance is used by the activity and by the assertions on runs and
        // session ids.
        service = ServiceHost.attach();
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void idle() {
        // The looper runs first, up to 2 s of its clock, so starts posted while it runs are
        // delivered to the service in the same call.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ServiceHost.deliverStarts(service);
    }

    private void gps(boolean on) {
        // The provider state change is followed by an idle so the listeners that react to it run
        // before the next step.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        ShadowLooper.idleMainLooper();
    }

    /** The ready button ignores taps within 1.5 s of real time. */
    private void tapReady() throws InterruptedException {
        // Sleeping 1600 ms, past the 1.5 s guard, also keeps two calls in a row from falling
        // inside each other's guard.
        Thread.sleep(1600);
        activity.findViewById(R.id.ready_btn).performClick();
        idle();
    }

    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Dialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when no fragment with that tag is attached, for example before the dialog
        // was ever shown.
        return fragment != null ? fragment.getDialog() : null;
    }

    @Test
    public void fastRideStopShowsItsResult() throws InterruptedException {
        AppSettings.setFastRideEnabled(app, true);
        // The start-dialog box and a 1 s countdown are stored here, and the first tap alone makes
        // the run active; the later fast-ride test leaves the box unset and presses
        // FastRideStartDialog instead.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("fast_ride_start_dialog_cbx", true)
                .putInt("fast_ride_countdown_value", 1).commit();
        launch();
        tapReady();
        assertTrue(service.isRunActive());
        // The second tap ends the run, which gives exactly one result and the stop dialog.
        tapReady();

        assertEquals(1, service.getRunResults().size());
        Dialog result = dialog("StopFastRideDialog");
        assertTrue(((TextView) result.findViewById(R.id.message_tv)).getText().length() > 0);
        ((CheckBox) result.findViewById(R.id.dont_show_cb)).setChecked(true);
        press(result, DialogInterface.BUTTON_POSITIVE);
        assertFalse(result.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("dont_show_stop_fast_ride_dialog", false));
    }

    @Test
    public void altitudeCardOpensTheSensorSettings() {
        launch();
        RecyclerView cards = activity.findViewById(R.id.my_ski_card_recycler_view);
        // The card at adapter position 3 opens the sensor settings dialog.
        cards.findViewHolderForAdapterPosition(3).itemView.performClick();
        Dialog sensors = ShadowDialog.getLatestDialog();
        assertTrue(sensors instanceof SensorSettingsDialog && sensors.isShowing());

        // GPS altitude needs the location on: the box stays clear and the location settings open.
        gps(false);
        sensors.findViewById(R.id.checkBarometer).performClick();
        assertFalse(((CheckBox) sensors.findViewById(R.id.checkBarometer)).isChecked());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        gps(true);
        CheckBox gpsAltitude = sensors.findViewById(R.id.checkBarometer);
        gpsAltitude.performClick();
        // Whichever way the tap flips the box, the stored GPS-altitude setting must match it.
        assertEquals(gpsAltitude.isChecked(), AppSettings.isGpsAltitudeEnabled(app));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.dranotia.skitracker.resetgps".equals(i.getAction())));
        sensors.findViewById(R.id.btnClose).performClick();
        assertFalse(sensors.isShowing());
    }

    @Test
    public void enableAllShowsTheSpeedRowWaiting() {
        // A connected Wi-Fi network is set before launch; with it, "enable all" leaves the speed
        // row in the waiting state.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        launch();
        RecyclerView cards = activity.findViewById(R.id.my_ski_card_recycler_view);
        cards.findViewHolderForAdapterPosition(3).itemView.performClick();
        Dialog sensors = ShadowDialog.getLatestDialog();
        sensors.findViewById(R.id.btnEnableAll).performClick();
        assertEquals(app.getString(R.string.sensor_status_waiting),
                ((TextView) sensors.findViewById(R.id.statusSpeed)).getText().toString());
    }

    @Test
    public void locationOffWhileRecordingOffersSettingsOrQuit() throws InterruptedException {
        AppSettings.setFastRideEnabled(app, false);
        launch();
        tapReady();
        assertTrue(activity.isRecording());

        gps(false);
        idle();
        // Turning GPS off while recording shows LocationSettingsDialog; its positive button opens
        // the location settings and pauses recording.
        press(dialog("LocationSettingsDialog"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isPaused());

        gps(true);
        // onResume is called directly to play the return from the settings screen with GPS back
        // on, which must resume recording.
        activity.onResume();
        idle();
        assertTrue(activity.isRecording());

        gps(false);
        idle();
        // The negative button quits: the activity finishes, tracking stops and the session is
        // saved in the background, checked for up to 500 × 20 ms = 10 s.
        press(dialog("LocationSettingsDialog"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(activity.isTracking());
        for (int i = 0; i < 500 && SkiDatabase.getInstance(app).getSession(service.getSessionId()) == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(SkiDatabase.getInstance(app).getSession(service.getSessionId()));
        TextView info = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.quitting), info.getText().toString());
    }

    private HistoryFragment historyPage() {
        ((ViewPager) activity.findViewById(R.id.main_pages)).setCurrentItem(2);
        idle();
        return (HistoryFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HistoryFragment).findFirst().get();
    }

    @Test
    public void historyItemOptionsOpenTheItemInfo() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        idle();
        HistoryFragment page = historyPage();
        Session session = new Session(1709456400000L, "Morning", "", 0, 40, 20, 2500, 2500, 5000, 7200000,
                3600000, 3600000, 0, 2356, 986, 2, 2, 5, 900, 900, 1800, 0, 0);
        page.getAdapter().onItemOptions(session);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();

        Dialog info = dialog("ItemInfoDialog");
        assertEquals(activity.getString(R.string.item_session, "Morning"),
                ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        // Its Show taps the session's row (HistoryRowsTest.optionsShowOpensTheRowTapsDetailWhichShares).

        // A recreate while it is open restores it without its item.
        screen.recreate();
        activity = screen.get();
        idle();
        // The restored dialog has lost its session, so it shows the item_unknown text instead of
        // the name.
        assertEquals(activity.getString(R.string.item_unknown),
                ((TextView) dialog("ItemInfoDialog").findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void sportIconTapChecksItsButtonAndSurvivesARecreate() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        idle();
        // The title tap opens SportDialog; tapping the snowboard icon must check its radio button,
        // and the check must survive the recreate.
        activity.onTitleClicked();
        ShadowLooper.idleMainLooper();
        dialog("SportDialog").findViewById(R.id.snowboardIcon).performClick();
        assertTrue(((RadioButton) dialog("SportDialog").findViewById(R.id.rbSnowboard)).isChecked());
        screen.recreate();
        activity = screen.get();
        idle();
        assertTrue(((RadioButton) dialog("SportDialog").findViewById(R.id.rbSnowboard)).isChecked());
    }

    @Test
    public void sessionWarningOpensTheLocationPermissionDialogOnce() {
        launch();
        HistoryFragment page = historyPage();
        Session session = new Session(1709456400000L, "Morning", "", 0, 40, 20, 2500, 2500, 5000, 7200000,
                3600000, 3600000, 0, 2356, 986, 2, 2, 5, 900, 900, 1800, 0, 0);
        session.setIssues(new ArrayList<>(Arrays.asList(1)));
        page.getAdapter().onIssuesClicked(session);
        Dialog warning = ShadowDialog.getLatestDialog();
        // A second tap while it is open opens no second dialog.
        page.getAdapter().onIssuesClicked(session);
        assertEquals(warning, ShadowDialog.getLatestDialog());

        warning.findViewById(R.id.ld_tv_location_permission).performClick();
        // The tap requests location permission with request code 1999 and does not open the
        // app-details settings screen.
        assertEquals(1999, shadowOf(activity).getLastRequestedPermission().requestCode);
        Intent started = shadowOf(activity).peekNextStartedActivity();
        assertTrue(started == null || !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(started.getAction()));
        press(warning, DialogInterface.BUTTON_POSITIVE);
        assertFalse(warning.isShowing());
        // After the first warning is dismissed, a new tap opens a new dialog.
        page.getAdapter().onIssuesClicked(session);
        assertTrue(ShadowDialog.getLatestDialog() != warning && ShadowDialog.getLatestDialog().isShowing());
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * A made-up track of the first n of 30 fixes, 56 m and 4.3 s apart by their fix times (the
     * recording fix keeps them), at 12, 13 and 14 m/s: 20 going down 1500 -> 1310 m, then 10 going
     * up to 1390 m.
     */
    private void ride(int n) {
        long start = System.currentTimeMillis();
        for (int i = 0; i < n; i++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            // Each fix is 0.0005° of latitude north of the last, the 56 m step.
            location.setLatitude(46.0 + i * 0.0005);
            location.setLongitude(10.0);
            // Fix 19 is at 1500 − 190 = 1310 m; from there the climb is 8 m per fix: fix 20 is at
            // 1318 m and fix 29 at 1310 + 80 = 1390 m.
            location.setAltitude(i < 20 ? 1500 - 10 * i : 1310 + 8 * (i - 19));
            // Speeds cycle 12, 13, 14 m/s, so fix 29 (29 % 3 = 2) is at 14 m/s, and 30 fixes give
            // ten of each, an average of 13 m/s.
            location.setSpeed(12 + i % 3);
            location.setAccuracy(5);
            // Fix times are 4300 ms apart whatever real time passes, and the tests' times and
            // distances are measured from them.
            location.setTime(start + i * 4300L);
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
            // Each fix is followed by up to 3 s of looper time so the tracker handles it before
            // the next one arrives.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 500 × 20 ms = 10 s of real time, without pumping the looper, since these
        // writes finish off the main thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void fastRideStartedFromItsDialogIsSavedWithItsRun() throws InterruptedException {
        AppSettings.setFastRideEnabled(app, true);
        AppSettings.setHonorFixEnabled(app, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("fast_ride_countdown_value", 1).commit();
        launch();
        tapReady();
        // Without the start-dialog box, the tap shows FastRideStartDialog; its positive button
        // starts the run and recording.
        press(dialog("FastRideStartDialog"), DialogInterface.BUTTON_POSITIVE);
        idle();
        assertTrue(activity.isRecording() && service.isRunActive());
        ride(30);
        UnitFormatter formatter = new UnitFormatter(activity);
        // the card's "current" is the run's last speed
        assertEquals(formatter.formatSpeed(14 * 3.6f).toString(), text(R.id.fast_nonary_text));

        tapReady();
        FastRideRecord run = (FastRideRecord) service.getRunResults().get(0);
        assertTrue(((TextView) dialog("StopFastRideDialog").findViewById(R.id.message_tv)).getText().toString()
                .contains(": " + formatter.formatLongDistance(run.getDistance()) + " in "));
        press(dialog("StopFastRideDialog"), DialogInterface.BUTTON_POSITIVE);
        SkiDatabase db = SkiDatabase.getInstance(app);
        long id = service.getSessionId();
        // The run and all 30 route points are stored before the session totals are read.
        waitFor(() -> db.getFastRides(id).size() == 1 && db.getMapRoutes(id).size() == 30);
        // 1500 − 1310 = 190 m of descent, allowed to be off by 1 m.
        assertEquals(190, db.getSession(id).getVerticalDownhill(), 1);
    }

    @Test
    public void cardsShowDownhillAndUphillOfTheTrackAndTheNotificationItsAverage() throws InterruptedException {
        AppSettings.setFastRideEnabled(app, false);
        AppSettings.setHonorFixEnabled(app, true);
        launch();
        tapReady();
        ride(30);
        UnitFormatter formatter = new UnitFormatter(activity);
        float[] step = new float[1];
        // The step length is computed with the same Location.distanceBetween used on the fixes, so
        // the expected distances match to the formatting.
        Location.distanceBetween(46.0, 10.0, 46.0005, 10.0, step);
        assertEquals(formatter.formatLongDistance(19 * step[0]).toString(), text(R.id.distance_secondary_text));
        // Descent spans fixes 0 to 19, 19 steps; the climb spans fixes 19 to 29, 10 steps.
        assertEquals(formatter.formatLongDistance(10 * step[0]).toString(), text(R.id.distance_tertiary_text));
        assertEquals("00:01:21", text(R.id.time_secondary_text)); // 19 steps of 4.3 s
        // 10 steps × 4.3 s = 43 s; the 19 steps give 81.7 s, shown truncated as 1:21.
        assertEquals("00:00:43", text(R.id.time_tertiary_text));

        Notification tracking = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(277);
        // The notification text ends with the average speed, 13 m/s × 3.6 = 46.8 km/h, and the
        // avg_speed label.
        assertTrue(tracking.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .endsWith(formatter.formatSpeed(13 * 3.6f) + " " + app.getString(R.string.avg_speed)));
    }

    @Test
    public void altitudeCardAndSensorSettingsShowTheRecordedAltitude() throws InterruptedException {
        AppSettings.setFastRideEnabled(app, false);
        launch();
        tapReady();
        // The start time is taken before ride(3), so time spent feeding fixes counts toward the
        // 8.1 s wait.
        long started = System.currentTimeMillis();
        ride(3);
        Thread.sleep(Math.max(0, 8100 - (System.currentTimeMillis() - started))); // the card waits 8 s after the start
        idle();
        UnitFormatter formatter = new UnitFormatter(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.altitude_progress).getVisibility());
        // 1480 m is the third fix's altitude, 1500 − 2 × 10.
        assertEquals(formatter.formatDistance(1480).toString(), text(R.id.altitude_primary_text));

        RecyclerView cards = activity.findViewById(R.id.my_ski_card_recycler_view);
        cards.findViewHolderForAdapterPosition(3).itemView.performClick();
        TextView gpsAltitude = ShadowDialog.getLatestDialog().findViewById(R.id.statusBarometer);
        // The sensor dialog shows the same altitude after the sensor_status_current label.
        assertEquals(app.getString(R.string.sensor_status_current) + " " + formatter.formatDistance(1480), gpsAltitude.getText().toString());
    }

    @Test
    public void terminatedSessionIsToldOnceAfterARestartWithoutLocation() throws InterruptedException {
        AppSettings.setFastRideEnabled(app, false);
        launch();
        tapReady();
        assertTrue(activity.isRecording());
        // the process dies while recording and the system restarts the service without location
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Permissions are denied first; a null intent is what onStartCommand receives when the
        // system restarts a sticky service.
        Robolectric.buildService(SkiService.class).create().get().onStartCommand(null, 0, 1);

        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // The new MainActivity shows the terminated-session notice with its info layout visible.
        assertEquals(View.VISIBLE, notice.findViewById(R.id.terminatedInfoLayout).getVisibility());
        press(notice, DialogInterface.BUTTON_POSITIVE);
        again.pause().resume();
        idle();
        // After the notice is confirmed, a pause and resume open no new dialog, so it is shown
        // only once.
        assertEquals(notice, ShadowDialog.getLatestDialog());
        assertFalse(PowerSaverDialog.isDialogShowing());
    }
}
