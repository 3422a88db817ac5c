/*
 * Tests both map screens built on HistoryMapActivity against one stored session with a fixed
 * three-point track. Each test resets the database and removes the network, saves the session, and
 * opens a screen only once its routes have loaded. The tests check the drawn line and markers,
 * fitting the map to the track, touching the altitude chart, keeping the chosen map type, the
 * layout of map over chart, and a session with no points. SESSION, TRACK, saveSession and waitFor
 * are package-visible and static so HistoryDetailActivityTest can reuse them.
 */
package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranotia.skitracker.R;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.altimeter.UnitFormatter;
import app.db.SkiDatabase;
import app.model.MapRoute;
import app.model.Session;

@RunWith(RobolectricTestRunner.class)
public class HistoryMapActivityTest {

    /**
     * The id is also the session's start time: point i is stamped SESSION + i × 10000 ms.
     */
    static final long SESSION = 1700000000000L;
    /**
     * Each row is latitude, longitude, altitude. The bounding box runs from 46.10 to 46.30 and
     * from 7.00 to 7.20, so its centre, 46.20/7.10, is the middle point, which the camera tests
     * expect.
     */
    static final double[][] TRACK = {{46.10, 7.00, 1500}, {46.20, 7.10, 1800}, {46.30, 7.20, 2100}};

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // No network: osmdroid's tile downloader stays idle.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** A saved session; with points, the track above, 10 s apart. */
    static void saveSession(boolean withPoints) {
        SkiDatabase db = SkiDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.insertSession(new Session(SESSION, "Morning", "", 0, 20, 10, 3000, 1000, 4000, 3600000,
                1800000, 900000, 900000, 2100, 1500, 2, 1, 20, 600, 600, 1200, 0, 0));
        // withPoints is part of the loop condition, so with false no points are inserted.
        for (int i = 0; withPoints && i < TRACK.length; i++) {
            db.insertMapRoute(new MapRoute(SESSION, TRACK[i][0], TRACK[i][1], SESSION + i * 10000L, TRACK[i][2], 5 + i, 8, 0, 0));
        }
    }

    /**
     * Up to 1000 rounds, each idling the main looper for posted results and then sleeping 10 ms so
     * background work can go on, for about 10 s in all. The final assert fails the test if the
     * condition never became true.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private <T extends HistoryMapActivity> T open(Class<T> type) throws Exception {
        final T activity = Robolectric.buildActivity(type, new Intent(context, type).putExtra("session_id", SESSION)).setup().get();
        // The routes field is set only once loading finishes, so tests that read overlays or
        // routes wait for it.
        waitFor(() -> activity.routes != null);
        return activity;
    }

    /**
     * Keeps the map's overlay order, which the index-based assertions below depend on.
     */
    private static <T> List<T> overlays(MapView map, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            if (type.isInstance(overlay)) {
                found.add(type.cast(overlay));
            }
        }
        return found;
    }

    @Test
    public void osmMapDrawsTheTrackAndZoomsToIt() throws Exception {
        saveSession(true);
        HistoryOSMMapActivity activity = open(HistoryOSMMapActivity.class);
        // The map is the first child of bottomLayout.
        MapView map = (MapView) ((ViewGroup) activity.findViewById(R.id.bottomLayout)).getChildAt(0);

        List<Polyline> lines = overlays(map, Polyline.class);
        // Two three-point lines are drawn over the track. The two markers sit at its first point
        // (46.10) and last point (7.20).
        assertEquals(2, lines.size());
        assertEquals(3, lines.get(0).getActualPoints().size());
        assertEquals(46.30, lines.get(1).getActualPoints().get(2).getLatitude(), 1e-9);
        List<Marker> markers = overlays(map, Marker.class);
        assertEquals(2, markers.size());
        assertEquals(46.10, markers.get(0).getPosition().getLatitude(), 1e-9);
        assertEquals(7.20, markers.get(1).getPosition().getLongitude(), 1e-9);

        // 1600 ms of looper time lets the delayed zoom run. The centre must then land within 0.05°
        // of the box centre, at a zoom above 6.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
        assertEquals(46.20, map.getMapCenter().getLatitude(), 0.05);
        assertEquals(7.10, map.getMapCenter().getLongitude(), 0.05);
        assertTrue(map.getZoomLevelDouble() > 6);
    }

    @Test
    public void touchingTheChartShowsThePointOnTheMapAndItsAltitude() throws Exception {
        saveSession(true);
        HistoryOSMMapActivity activity = open(HistoryOSMMapActivity.class);
        View chart = activity.findViewById(R.id.chartView);
        long now = SystemClock.uptimeMillis();
        // A touch at the chart's right edge, x = width − 1, picks the last point, so the text
        // starts with its 2100 m altitude and a third marker marks it on the map.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, chart.getWidth() - 1, 10, 0));

        String altitude = new UnitFormatter(activity).formatElevationOrDash(2100f).toString();
        assertTrue(((TextView) activity.findViewById(R.id.emptyText)).getText().toString().startsWith(altitude));
        MapView map = (MapView) ((ViewGroup) activity.findViewById(R.id.bottomLayout)).getChildAt(0);
        assertEquals(3, overlays(map, Marker.class).size());
    }

    @Test
    public void mapTypeIsKeptAcrossOpenings() throws Exception {
        saveSession(true);
        HistoryOSMMapActivity activity = open(HistoryOSMMapActivity.class);
        // Switching from hybrid to terrain must not add or drop overlays.
        activity.setMapType(types.MapType.HYBRID);
        MapView map = (MapView) ((ViewGroup) activity.findViewById(R.id.bottomLayout)).getChildAt(0);
        int overlayCount = map.getOverlays().size();
        activity.setMapType(types.MapType.TERRAIN);
        assertEquals(overlayCount, map.getOverlays().size());

        // A new opening reads the saved type, so its map uses the terrain tile source.
        HistoryOSMMapActivity again = open(HistoryOSMMapActivity.class);
        MapView map2 = (MapView) ((ViewGroup) again.findViewById(R.id.bottomLayout)).getChildAt(0);
        assertEquals(tilesources.TileSources.TERRAIN, map2.getTileProvider().getTileSource());
    }

    @Test
    public void googleMapKeepsTheSameLineAndFitsTheCamera() throws Exception {
        saveSession(true);
        final HistoryGoogleMapActivity activity = open(HistoryGoogleMapActivity.class);
        // The line is drawn after routes are set, so a second wait is needed for trackLine.
        waitFor(() -> activity.trackLine != null);

        List<LatLng> points = activity.trackLine.getPoints();
        assertEquals(3, points.size());
        for (int i = 0; i < TRACK.length; i++) {
            assertEquals(TRACK[i][0], points.get(i).latitude, 1e-9);
            assertEquals(TRACK[i][1], points.get(i).longitude, 1e-9);
        }
        // The camera targets the box centre, 46.20, within 1e-6.
        assertEquals(46.20, activity.map.getCameraPosition().target.latitude, 1e-6);
        assertTrue(activity.map.getCameraPosition().zoom > 2);
    }

    @Test
    public void bothMapScreensGiveTheMapItsPlaceAboveTheChart() throws Exception {
        saveSession(true);
        for (Class<? extends HistoryMapActivity> type : java.util.Arrays.asList(HistoryGoogleMapActivity.class, HistoryOSMMapActivity.class)) {
            HistoryMapActivity activity = open(type);
            View root = activity.getWindow().getDecorView();
            // The window is given a fixed 480×800 size, so the map must take over 400 px of it.
            // The map fills bottomLayout, the chart starts where that layout ends, and the button
            // panel has height. The class name labels a failure.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            ViewGroup bottom = activity.findViewById(R.id.bottomLayout);
            View chart = activity.findViewById(R.id.chartView);
            assertTrue(type.getSimpleName(), bottom.getChildAt(0).getHeight() > 400);
            assertEquals(bottom.getChildAt(0).getHeight(), bottom.getHeight());
            assertEquals(bottom.getBottom(), chart.getTop());
            assertTrue(activity.findViewById(R.id.float_button_panel).getHeight() > 0);
        }
    }

    @Test
    public void sessionWithoutPointsShowsTheEmptyPath() throws Exception {
        saveSession(false);
        HistoryOSMMapActivity activity = open(HistoryOSMMapActivity.class);
        MapView map = (MapView) ((ViewGroup) activity.findViewById(R.id.bottomLayout)).getChildAt(0);

        // With no points, no line or marker is drawn, the chart is hidden and the empty text
        // shows. computeBounds returns null rather than a box.
        assertTrue(overlays(map, Polyline.class).isEmpty());
        assertTrue(overlays(map, Marker.class).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.chartView).getVisibility());
        assertEquals(context.getString(R.string.history_map_no_points), ((TextView) activity.findViewById(R.id.emptyText)).getText().toString());
        // No box at 0,0 for the map to zoom to
        assertNull(activity.computeBounds(activity.routes));
    }
}
