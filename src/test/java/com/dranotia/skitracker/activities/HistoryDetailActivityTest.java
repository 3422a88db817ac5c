/*
 * Tests the session detail screen against a session that HistoryMapActivityTest.saveSession stores
 * under its SESSION id. Each test resets the database singleton and removes the active network
 * first. The open helper builds the activity with the extras a history row sends, then polls with
 * HistoryMapActivityTest.waitFor until the progress view is gone and the interval list has an
 * adapter, because the screen fills in asynchronously. The tests cover the interval list and its
 * units, the empty state, recalculation from the stored points through the menu, and how the map
 * type setting picks the map screen.
 */
package com.dranotia.skitracker.activities;

import static com.dranotia.skitracker.activities.HistoryMapActivityTest.SESSION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.altimeter.AppSettings;
import app.altimeter.UnitFormatter;
import app.db.SkiDatabase;
import app.model.FastRideRecord;
import app.model.Session;

@RunWith(RobolectricTestRunner.class)
public class HistoryDetailActivityTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Drops the static SkiDatabase instance so each test writes into a fresh database.
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // With no active network the screen runs offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Opened as a history row opens it. */
    private HistoryDetailActivity open() throws Exception {
        // This screen reads the id under "sessionId", while the map screens use "session_id". The
        // issues list is sent empty.
        Intent intent = new Intent(context, HistoryDetailActivity.class).putExtra("sessionId", SESSION)
                .putExtra("isEditable", true).putIntegerArrayListExtra("issues", new ArrayList<>());
        final HistoryDetailActivity activity = Robolectric.buildActivity(HistoryDetailActivity.class, intent).setup().get();
        // Both conditions are needed: the progress view hides and the adapter is set as separate
        // steps of loading.
        HistoryMapActivityTest.waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE
                && ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getAdapter() != null);
        return activity;
    }

    @Test
    public void detailListsTheSessionsIntervalsInTheChosenUnits() throws Exception {
        HistoryMapActivityTest.saveSession(true);
        ArrayList<FastRideRecord> rides = new ArrayList<>();
        // 65000 ms of time is 65 s, which shows as "1:05". The 1200 is the distance checked below.
        rides.add(new FastRideRecord(SESSION, 1, 65000, 1200, 80, 55));
        rides.add(new FastRideRecord(SESSION, 2, 30000, 500, 60, 45));
        Session session = SkiDatabase.getInstance(context).getSession(SESSION);
        // Intervals reach the database through the session object, so setFastRides must come
        // before saveSessionDetails.
        session.setFastRides(rides);
        SkiDatabase.getInstance(context).saveSessionDetails(session);

        HistoryDetailActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // Measuring and laying out the list makes it create row views. Without this, getChildAt(0)
        // would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("1:05", ((TextView) first.findViewById(R.id.interval_time)).getText().toString());
        // The expected text comes from UnitFormatter, so the check holds whatever distance unit
        // the settings choose.
        assertEquals(new UnitFormatter(context).formatDistance(1200).toString(),
                ((TextView) first.findViewById(R.id.interval_distance)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.no_intervals).getVisibility());
    }

    @Test
    public void sessionWithoutIntervalsSaysSo() throws Exception {
        HistoryMapActivityTest.saveSession(false);
        HistoryDetailActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_intervals).getVisibility());
    }

    @Test
    public void recalculateRewritesTheFiguresFromThePointsAndKeepsThem() throws Exception {
        HistoryMapActivityTest.saveSession(true);
        SkiDatabase.getInstance(context).insertRecord(new FastRideRecord(SESSION, 1, 65000, 1200, 80, 55));
        AppSettings.setHonorFixEnabled(context, true);
        final HistoryDetailActivity activity = open();
        // The total distance is taken before recalculating, so the change can be measured.
        float stored = SkiDatabase.getInstance(context).getSession(SESSION).getTotalDistance();

        // Confirming the dialog of the action_session_delete item runs the recalculation, and the
        // test waits until the screen sets result code 1.
        shadowOf(activity).clickMenuItem(R.id.action_session_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HistoryMapActivityTest.waitFor(() -> shadowOf(activity).getResultCode() == 1);

        // The recalculated distance must differ from the stored one by more than 1. The three
        // points and the one interval stay in the database.
        assertNotEquals(stored, SkiDatabase.getInstance(context).getSession(SESSION).getTotalDistance(), 1f);
        assertEquals(3, SkiDatabase.getInstance(context).getMapRoutes(SESSION).size());
        assertEquals(1, SkiDatabase.getInstance(context).getFastRides(SESSION).size());
    }

    @Test
    public void mapTypeZeroOpensTheGoogleMapOfTheSession() throws Exception {
        HistoryMapActivityTest.saveSession(true);
        // Map type 0 opens HistoryGoogleMapActivity with the session under "session_id", and type
        // 1 opens HistoryOSMMapActivity.
        AppSettings.setMapType(context, 0);
        HistoryDetailActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_map);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryGoogleMapActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(SESSION, started.getLongExtra("session_id", -1));

        // The setting changes without reopening the screen, so each menu click reads the current
        // map type.
        AppSettings.setMapType(context, 1);
        shadowOf(activity).clickMenuItem(R.id.action_map);
        assertEquals(HistoryOSMMapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
