/*
 * Runs MainActivity under Robolectric, switches to the history page and checks the tree
 * HistoryFragment builds from SkiDatabase. The tests cover month rows with totals, day and session
 * rows that open and close, and deleting a session. They also cover exporting a session as GPX
 * through the document picker, and the empty state. setUp attaches the service host, grants
 * location, and clears the SkiDatabase and HistoryCache singletons. The page finishes loading and
 * changes asynchronously, so tests poll with waitFor, idling the main looper between tries.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.Callable;

import app.db.SkiDatabase;
import app.history2.HistoryCache;
import app.model.MapRoute;
import app.model.MonthSummary;
import app.model.Session;

@RunWith(RobolectricTestRunner.class)
public class HistoryPageTest {

    private Context context;
    private SkiDatabase db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // MainActivity binds the tracking service as soon as it starts.
        com.dranotia.skitracker.services.ServiceHost.attach();
        // The map page beside this one would ask for the location otherwise.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both shared instances outlive a test; each test starts with its own application.
        for (Class<?> type : new Class<?>[]{SkiDatabase.class, HistoryCache.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        db = SkiDatabase.getInstance(context);
    }

    /**
     * Always 10:00 local, so subtracting 10 h gives the start of that day.
     */
    private static long time(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, 10, 0);
        return c.getTimeInMillis();
    }

    /** A session of 2 h and 5 km with two route points. */
    private long addSession(long id) {
        db.saveSession(new Session(id, "Run " + id, "", 0, 40, 20, 2500, 2500, 5000, 7200000,
                3600000, 3600000, 0, 2356, 986, 2, 2, 5, 900, 900, 1800, 0, 0));
        // Two points 1000 ms apart; the second one's latitude 46.501 is looked for in the GPX as
        // 46.5010000.
        db.insertMapRoute(new MapRoute(id, 46.5, 7.9, id, 1000, 5, 9, id, 0));
        db.insertMapRoute(new MapRoute(id, 46.501, 7.9, id + 1000, 1010, 5, 9, id, 0));
        return id;
    }

    /**
     * Tries up to 500 times, 50 ms apart, about 25 s in all, idling the main looper each time so
     * posted results run; the final assert fails the test if the condition never held.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }

    /**
     * Switches the pager to page 2, the history page, idles so the pager creates the fragment,
     * finds it among the activity's fragments by type, then waits until the loading view is no
     * longer visible.
     */
    private HistoryFragment openPage(MainActivity activity) throws Exception {
        ((ViewPager) activity.findViewById(R.id.main_pages)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        HistoryFragment page = (HistoryFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HistoryFragment).findFirst().get();
        waitFor(() -> page.getView().findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
        return page;
    }

    @Test
    public void twoMonthsShowTheirSessionsAndTotals() throws Exception {
        long march = addSession(time(2024, Calendar.MARCH, 3));
        addSession(time(2024, Calendar.MARCH, 1));
        addSession(time(2024, Calendar.FEBRUARY, 20));
        HistoryFragment page = openPage(Robolectric.buildActivity(MainActivity.class).setup().get());

        // All months start closed, so March and February give two rows.
        assertEquals(2, page.getAdapter().getItemCount());
        MonthSummary newest = (MonthSummary) itemAt(page, 0);
        // The month starts on 1 March at 00:00: time() gives 10:00, so 10 h is taken off.
        assertEquals(time(2024, Calendar.MARCH, 1) - 10 * 3600000, newest.getMonthStart());
        // Two March sessions of 2 h and 5 km each give 4 h and 10 000 m.
        assertEquals(2 * 7200000, newest.getTotalDuration());
        assertEquals(10000, newest.getTotalDistance(), 0.01);

        // open March, then its day of the 3rd: the session row follows it
        page.getAdapter().onItemAction(toggle(newest), true);
        // Opening March adds its two days, the 3rd and then the 1st, giving four rows.
        waitFor(() -> page.getAdapter().getItemCount() == 4);
        // Opening the row at 1, the 3rd, adds its one session at position 2.
        page.getAdapter().onItemAction(toggle(itemAt(page, 1)), true);
        waitFor(() -> page.getAdapter().getItemCount() == 5);
        assertEquals(march, ((Session) itemAt(page, 2)).getId());

        // closing March hides its rows again
        page.getAdapter().onItemAction(toggle(newest), false);
        // Closing needs no wait: the count drops back to two at once, with the rows beneath
        // hidden.
        assertEquals(2, page.getAdapter().getItemCount());
    }

    @Test
    public void deletingASessionRemovesItFromTheTreeAndTheDatabase() throws Exception {
        long kept = addSession(time(2024, Calendar.MARCH, 3));
        long deleted = addSession(time(2024, Calendar.FEBRUARY, 20));
        HistoryFragment page = openPage(Robolectric.buildActivity(MainActivity.class).setup().get());

        // Once the deletion finishes only the March month row is left, and the database no longer
        // has the session.
        page.deleteItem(db.getSession(deleted));
        waitFor(() -> page.getAdapter().getItemCount() == 1);
        assertNull(db.getSession(deleted));
        assertEquals(kept, db.getSessions().get(0).getId());
    }

    @Test
    public void exportWritesTheSessionPointsAsGpx() throws Exception {
        long id = addSession(time(2024, Calendar.MARCH, 3));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HistoryFragment page = openPage(activity);

        // Export first asks for a target through ACTION_CREATE_DOCUMENT, started for a result
        // after the export call returns, hence the wait.
        page.exportItem(db.getSession(id));
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());

        File target = new File(context.getCacheDir(), "export.gpx");
        // Answering the picker with a file Uri in the cache makes the page write the GPX there.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        String gpx = new String(Files.readAllBytes(target.toPath()), "UTF-8");
        assertTrue(gpx.contains("<name>Run " + id + "</name>"));
        // Splitting on "<trkpt " gives one more piece than there are points: 3 pieces for 2
        // points.
        assertEquals(2, gpx.split("<trkpt ").length - 1);
        assertTrue(gpx.contains("lat=\"46.5010000\""));
    }

    @Test
    public void emptyHistoryShowsTheEmptyText() throws Exception {
        HistoryFragment page = openPage(Robolectric.buildActivity(MainActivity.class).setup().get());

        // With no sessions the empty text shows and the list container is GONE.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.listContainer).getVisibility());
        assertFalse(page.getAdapter().getItemCount() > 0);
    }

    /**
     * Reads the private items list declared on Filters from the adapter, which holds the visible
     * rows in display order.
     */
    private static app.model.TreeItem itemAt(HistoryFragment page, int position) throws Exception {
        Field items = app.filter.Filters.class.getDeclaredField("items");
        items.setAccessible(true);
        return (app.model.TreeItem) ((java.util.List) items.get(page.getAdapter())).get(position);
    }

    /** As a tap on the row's arrow does before it tells the adapter. */
    private static app.model.TreeItem toggle(app.model.TreeItem item) {
        item.toggleExpanded();
        return item;
    }
}
