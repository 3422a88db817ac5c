/*
 * Tests the main screen and its recording service. The launch helper attaches the service through
 * ServiceHost, builds MainActivity, idles the main looper for 2 s and then calls
 * ServiceHost.deliverStarts. The click helper repeats that idle-then-deliver step after each
 * click, so asserts on isRecording or the service come after the step's effects. The tests cover
 * the tracker cards, starting and stopping a session fed with simulated GPS fixes, the power-saver
 * hint held before a start, fast-ride starts with and without a countdown, the checkbox info
 * dialogs and the drawer menu.
 */
package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.altimeter.AppSettings;
import app.db.SkiDatabase;
import com.dranotia.skitracker.services.ServiceHost;
import com.dranotia.skitracker.services.SkiService;
import util.AppUtils;
import app.dialogs.PowerSaverDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by launch and used by click and by asserts on the session id and run state.
     */
    private SkiService service;

    private MainActivity launch() {
        service = ServiceHost.attach();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ServiceHost.deliverStarts(service);
        return activity;
    }

    private void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ServiceHost.deliverStarts(service);
    }

    /**
     * With the hide-warning flag set, the ready button goes straight to starting. Without it, the
     * power-saver hint shows first and nothing records, as powerSaverHintComesBeforeTheStart
     * checks.
     */
    private void skipPowerSaverHint() {
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(PowerSaverDialog.prefHideWarning, true).commit();
    }

    @Test
    public void launchShowsTheTrackerCards() {
        MainActivity activity = launch();
        RecyclerView cards = activity.findViewById(R.id.my_ski_card_recycler_view);
        assertNotNull(cards);
        // The card list holds five cards.
        assertEquals(5, cards.getAdapter().getItemCount());
        assertNotNull(activity.findViewById(R.id.speed_primary_text));
    }

    @Test
    public void readyButtonStartsAndStopsASavedSession() throws InterruptedException {
        skipPowerSaverHint();
        Application app = RuntimeEnvironment.getApplication();
        // With fast ride off, the ready button starts plain recording with no start dialog.
        AppSettings.setFastRideEnabled(app, false);
        // Location permissions and an enabled GPS provider let the simulated fixes below reach the
        // recording.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = launch();
        click(activity, R.id.ready_btn);
        assertTrue(activity.isRecording());
        // Three fixes 0.0005° of latitude apart, about 55 m, each 10 m lower, with 10 s of looper
        // time after each. All three are expected as stored route points.
        for (int i = 0; i < 3; i++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(46.0 + i * 0.0005);
            location.setLongitude(10.0);
            location.setAltitude(1000 - i * 10);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        }
        Thread.sleep(1600); // the ready button ignores taps within 1.5 s of real time
        click(activity, R.id.ready_btn);
        assertFalse(activity.isRecording());
        long id = service.getSessionId();
        // The session appears in the database asynchronously after the stop, so the test polls for
        // up to 500 × 20 ms = 10 s.
        for (int i = 0; i < 500 && SkiDatabase.getInstance(app).getSession(id) == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(SkiDatabase.getInstance(app).getSession(id));
        assertEquals(3, SkiDatabase.getInstance(app).getMapRoutes(id).size());
    }

    @Test
    public void powerSaverHintComesBeforeTheStart() {
        MainActivity activity = launch();
        activity.findViewById(R.id.ready_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PowerSaverDialog.isDialogShowing());
        assertFalse(activity.isRecording());
    }

    @Test
    public void fastRideCountsDownThenRuns() {
        skipPowerSaverHint();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("fast_ride_countdown_value", 3).commit();
        AppSettings.setFastRideEnabled(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = launch();
        click(activity, R.id.ready_btn);
        DialogFragment start = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FastRideStartDialog");
        assertNotNull(start);
        ((androidx.appcompat.app.AlertDialog) start.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isCountdownRunning());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        ServiceHost.deliverStarts(service);
        assertFalse(activity.isCountdownRunning());
        assertTrue(activity.isRecording());
    }

    @Test
    public void checkboxInfoIsNotShownOnceTicked() {
        MainActivity activity = launch();
        // A dialog is shown under the given key as its tag. Once the preference under that key is
        // true, as set below, no dialog is shown.
        activity.showCheckboxInfo("msg", "showNoScoreForUserDialog");
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("showNoScoreForUserDialog"));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("showPrivateProfileDialog", true).commit();
        activity.showCheckboxInfo("msg", "showPrivateProfileDialog");
        ShadowLooper.idleMainLooper();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("showPrivateProfileDialog"));
    }

    @Test
    public void menuOpensSettingsAndTheProfile() {
        MainActivity activity = launch();
        activity.openMenu();
        // In the drawer, item ids 100 and 200 open settings and the profile, 1400 shares the app
        // and 1000 opens more apps.
        assertEquals(SettingsActivity.class.getName(), clickMenuItem(activity, 100).getComponent().getClassName());
        assertEquals(MyProfileActivity.class.getName(), clickMenuItem(activity, 200).getComponent().getClassName());
    }

    @Test
    public void drawerSharesTheAppOpensMoreAppsAndClosesAfterSettingsAndProfile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = launch();
        androidx.drawerlayout.widget.DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(android.view.Gravity.START, false);
        android.content.Intent share = clickMenuItem(activity, 1400);
        // Sharing starts a chooser wrapping an ACTION_SEND intent, and more apps starts a VIEW
        // intent with the market scheme.
        assertEquals(android.content.Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(android.content.Intent.ACTION_SEND,
                share.<android.content.Intent>getParcelableExtra(android.content.Intent.EXTRA_INTENT).getAction());
        android.content.Intent more = clickMenuItem(activity, 1000);
        assertEquals(android.content.Intent.ACTION_VIEW, more.getAction());
        assertEquals("market", more.getData().getScheme());
        // After settings or the profile is opened, the drawer must end up closed.
        for (int item : new int[]{100, 200}) {
            drawer.openDrawer(android.view.Gravity.START, false);
            clickMenuItem(activity, item);
            // the drawer slides in draw passes
            for (int frame = 0; frame < 3; frame++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                activity.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888)));
            }
            ShadowLooper.idleMainLooper();
            assertFalse(drawer.isDrawerOpen(android.view.Gravity.START));
        }
    }

    /**
     * Clicks every drawer row whose adapter id matches, using a row view built by getView. It
     * returns the next started activity, or null if the click started none.
     */
    private static android.content.Intent clickMenuItem(MainActivity activity, int itemId) {
        android.widget.ListView list = activity.findViewById(R.id.drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == itemId) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void fastRideStartsAtOnceWithTheCountdownOff() {
        skipPowerSaverHint();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("fast_ride_start_dialog_cbx", true).putBoolean("fast_ride_countdown", false).commit();
        AppSettings.setFastRideEnabled(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = launch();
        activity.findViewById(R.id.ready_btn).performClick();
        ShadowLooper.idleMainLooper();
        ServiceHost.deliverStarts(service);
        assertFalse(activity.isCountdownRunning());
        assertTrue(activity.isRecording() && service.isRunActive());
    }

    @Test
    public void checkboxInfoOpensOnlyWhileNoneShows() {
        MainActivity activity = launch();
        // A second call before the first dialog is added still yields one fragment with that tag.
        activity.showCheckboxInfo("msg", "showNoScoreForUserDialog");
        activity.showCheckboxInfo("msg", "showNoScoreForUserDialog");
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> "showNoScoreForUserDialog".equals(f.getTag())).count());
    }
}
