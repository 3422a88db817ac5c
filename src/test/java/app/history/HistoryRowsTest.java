/*
 * These tests drive MainActivity's history page under Robolectric the way a user does: they seed
 * sessions and route points into SkiDatabase, move the ViewPager to page 2, expand the month and
 * day rows, then tap, long-press and pick dialog options on session rows. setUp nulls the static
 * "instance" field of SkiDatabase and HistoryCache by reflection before fetching the database, so
 * no test sees an earlier test's rows. Background work is awaited with waitFor, which polls a
 * condition while idling the main looper. Started activities are read back from the shadow
 * application or activity, and the detail screen is built from its intent so its Share and Cut
 * menu items can be followed too.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.HistoryDetailActivity;
import com.dranotia.skitracker.activities.HistoryGoogleMapActivity;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.activities.SessionCutActivity;
import com.dranotia.skitracker.activities.ShareActivity;
import com.dranotia.skitracker.services.ServiceHost;
import com.dranotia.skitracker.services.SkiService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.altimeter.AppSettings;
import app.db.SkiDatabase;
import app.dialogs.PowerSaverDialog;
import app.history2.HistoryCache;
import app.model.MapRoute;
import app.model.Session;
import util.AppUtils;

/** The history rows as a user reaches them: taps, long presses and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRowsTest {

    private Application app;
    private SkiDatabase db;
    /**
     * Attached in setUp and handed to ServiceHost.deliverStarts after each launch; the
     * running-session test also calls its saveSession directly.
     */
    private SkiService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = ServiceHost.attach();
        // Both location permissions are granted before any activity is built, and the
        // running-session test then records GPS fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The static field named instance is set to null in both classes, so state held there from
        // an earlier test in the same process is dropped before db is fetched below.
        for (Class<?> type : new Class<?>[]{SkiDatabase.class, HistoryCache.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        db = SkiDatabase.getInstance(app);
    }

    /** A finished session of today with three route points (fewer count as none). */
    private long addSession() {
        // The id doubles as the session's start time, one second before now, so the session falls
        // under today's month and day rows that openToday expands.
        long id = System.currentTimeMillis() - 1000;
        db.saveSession(new Session(id, "Run", "", 0, 40, 20, 2500, 2500, 5000, 7200000,
                3600000, 3600000, 0, 2356, 986, 2, 2, 5, 900, 900, 1800, 0, 0));
        // Three points with latitudes 46.500, 46.501 and 46.502 and times id, id + 1000 and id +
        // 2000, matching the javadoc's minimum of three.
        for (int i = 0; i < 3; i++) {
            db.insertMapRoute(new MapRoute(id, 46.5 + i * 0.001, 7.9, id + i * 1000, 1000, 5, 9, id, 0));
        }
        return id;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 polls with a 50 ms sleep each, so about 25 s of waiting plus looper time; the
        // sleep lets worker threads progress and idleMainLooper runs what they post back. If the
        // condition never holds, the final assertTrue fails the test.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }

    private MainActivity launch() {
        // setup() takes the activity to resumed; the 2 s idle then runs the launch's delayed
        // main-thread posts before deliverStarts is called with the attached service.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ServiceHost.deliverStarts(service);
        return activity;
    }

    private RecyclerView openPage(MainActivity activity) throws Exception {
        ((ViewPager) activity.findViewById(R.id.main_pages)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        // Index 2 of main_pages holds the HistoryFragment; the stream's get() throws if no such
        // fragment was added.
        HistoryFragment page = (HistoryFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HistoryFragment).findFirst().get();
        // The list is returned only once loading_view is no longer VISIBLE, so callers start from
        // loaded rows.
        waitFor(() -> page.getView().findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
        return page.getView().findViewById(R.id.recycler_view);
    }

    /** The row at position, laid out as on a screen of 1000 by 3000 px. */
    private static View row(RecyclerView list, int position) throws Exception {
        // Measure and layout are repeated on each poll because a view holder exists only once a
        // layout pass has placed its row; the 3000 px height leaves room for positions 0 to 2.
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 3000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the month row, then its first day: the day's session rows follow from position 2. */
    private static void openToday(RecyclerView list) throws Exception {
        // Each click adds rows below the one clicked: month alone gives 1 item, month and day give
        // 2, and the day's first session then sits at position 2.
        row(list, 0).performClick();
        waitFor(() -> list.getAdapter().getItemCount() >= 2);
        row(list, 1).performClick();
        waitFor(() -> list.getAdapter().getItemCount() >= 3);
    }

    private static void chooseOption(int which) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The item view is taken from the list's own adapter and passed with position and id both
        // set to which; the tests use 0 for Show, 1 for Export and 2 for Delete.
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        // Idling runs the work the item click posts, such as a follow-up dialog or a started
        // activity.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the detail that the page asked for, after the starts before it. */
    private HistoryDetailActivity openDetail(Intent detail) {
        // Every start recorded on the application is drained, so later reads there see only what
        // the detail screen itself starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the detail's own starts come next
        }
        return Robolectric.buildActivity(HistoryDetailActivity.class, detail).setup().get();
    }

    /** The screen that the detail's Share starts. */
    private static Intent shareFrom(HistoryDetailActivity screen) throws Exception {
        // Sharing is the action_session_save menu item; the wait covers a start that comes after a
        // delay rather than during the click.
        shadowOf(screen).clickMenuItem(R.id.action_session_save);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void runningSessionRowOffersNeitherEditNorCut() throws Exception {
        // Hiding the power-saver warning and turning fast ride off let ready_btn start recording
        // at once.
        AppUtils.getPreferences(app).edit().putBoolean(PowerSaverDialog.prefHideWarning, true).commit();
        AppSettings.setFastRideEnabled(app, false);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = launch();
        activity.findViewById(R.id.ready_btn).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ServiceHost.deliverStarts(service);
        // Three fixes 10 s apart on the looper: latitudes 46.0000, 46.0005 and 46.0010 at
        // altitudes 1000, 990 and 980.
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
        // the minute's save of the running session, as the service's periodic task makes it
        service.saveSession();
        // getCurrentRunDuration is used here as the running session's database id; both the
        // session and its routes must be stored before the history page can list it.
        long running = activity.getCurrentRunDuration();
        waitFor(() -> db.getSession(running) != null && db.hasMapRoutes(running));

        RecyclerView list = openPage(activity);
        openToday(list);
        View runningRow = row(list, 2);
        // INVISIBLE rather than GONE: the running row keeps the space of the edit and cut controls
        // while not showing them.
        assertEquals(View.INVISIBLE, runningRow.findViewById(R.id.layout_edit).getVisibility());
        assertEquals(View.INVISIBLE, runningRow.findViewById(R.id.container_cut).getVisibility());

        // deleting it is refused
        runningRow.performLongClick();
        // Option 2 is Delete; the check passes only when the latest dialog shows exactly the
        // err_delete_self text and the session is still stored.
        chooseOption(2);
        String refused = app.getString(R.string.err_delete_self);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && refused.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        assertTrue(db.hasSession(running));
    }

    @Test
    public void warningIconShowsOnlyWhenTheHistorySettingIsOn() throws Exception {
        long id = addSession();
        // A fourth route point whose last constructor argument is 2, where addSession's points
        // pass 0; with the history warnings setting on, this row's image_warning must be VISIBLE.
        db.insertMapRoute(new MapRoute(id, 46.503, 7.9, id + 3000, 1000, 5, 9, id, 2));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("settings_show_warnings_in_history", true).commit();
        RecyclerView list = openPage(launch());
        openToday(list);
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.image_warning).getVisibility());
    }

    @Test
    public void mapTapWhileTheListIsRebuiltDoesNotCrash() throws Exception {
        addSession();
        RecyclerView list = openPage(launch());
        openToday(list);
        View session = row(list, 2);
        // The data-set change makes the held row view stale while it is still attached; clicking
        // km_view and info_button_layout on it must not throw, and the test has no other
        // assertion.
        list.getAdapter().notifyDataSetChanged();
        session.findViewById(R.id.km_view).performClick();
        session.findViewById(R.id.info_button_layout).performClick();
    }

    @Test
    public void rowTapOpensTheDetailWhichSharesAndCuts() throws Exception {
        long id = addSession();
        MainActivity activity = launch();
        RecyclerView list = openPage(activity);
        openToday(list);

        // A km_view tap starts HistoryGoogleMapActivity for result; the whole-row tap below starts
        // the detail screen for result.
        row(list, 2).findViewById(R.id.km_view).performClick();
        assertEquals(HistoryGoogleMapActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        row(list, 2).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(HistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getLongExtra("sessionId", 0));
        // A finished session is opened with isEditable true, and its id travels under the
        // "sessionId" key.
        assertTrue(detail.getBooleanExtra("isEditable", false));

        HistoryDetailActivity screen = openDetail(detail);
        Intent share = shareFrom(screen);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(id, share.getLongExtra("sessionId", 0));

        shadowOf(screen).clickMenuItem(R.id.action_session_split);
        // Read without waiting, so the split item is expected to start SessionCutActivity during
        // the click; that intent carries the id under "session_id", not "sessionId".
        Intent cut = shadowOf(screen).getNextStartedActivity();
        assertEquals(SessionCutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(id, cut.getLongExtra("session_id", 0));
    }

    @Test
    public void rowsOpenAndCloseAndTheirOptionsShowExportAndDelete() throws Exception {
        long id = addSession();
        MainActivity activity = launch();
        RecyclerView list = openPage(activity);
        openToday(list);
        // Month, day and one session make 3 items; tapping the month collapses all of it back to
        // 1.
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        assertEquals(1, list.getAdapter().getItemCount());

        // Show on the closed month opens it again with its open day
        row(list, 0).performLongClick();
        chooseOption(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        row(list, 2).performLongClick();
        // Option 1 is Export, which starts an ACTION_CREATE_DOCUMENT picker for result.
        chooseOption(1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        row(list, 2).performLongClick();
        chooseOption(2);
        // Once the only session is deleted, both the database row and every list item go, month
        // and day rows included, leaving 0 items.
        waitFor(() -> db.getSession(id) == null);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void optionsShowOpensTheRowTapsDetailWhichShares() throws Exception {
        long id = addSession();
        MainActivity activity = launch();
        RecyclerView list = openPage(activity);
        openToday(list);
        row(list, 2).performLongClick();
        // Show on a session row, once confirmed, starts the detail for result with an animStartY
        // extra alongside the session id.
        chooseOption(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(id, detail.getLongExtra("sessionId", 0));
        assertTrue(detail.hasExtra("animStartY"));

        // The detail reached this way also shares through ShareActivity, as the row tap's detail
        // does.
        assertEquals(ShareActivity.class.getName(), shareFrom(openDetail(detail)).getComponent().getClassName());
    }
}
