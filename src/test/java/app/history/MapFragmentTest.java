/*
 * These tests drive MainActivity's osmdroid map page, index 1 of main_pages, offline and with fine
 * location granted: a recorded track drawn and zoomed to, tile sources per MapType without
 * duplicated overlays, the slopes overlay setting, the position marker, the location request code
 * 678, and the map being rebuilt after a grant. launch attaches a service and builds the activity,
 * and idle runs the looper for 2 s and then calls ServiceHost.deliverStarts with that service.
 * openMap finds the MapFragment, mapOf takes the MapView as first child of map_container, and find
 * returns the first overlay of a type. Recording tests press ready_btn and feed GPS fixes 10 s
 * apart, each of which shows up in getLaps.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.services.ServiceHost;
import com.dranotia.skitracker.services.SkiService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.altimeter.AppSettings;
import app.core.GeoCoordinate;
import app.dialogs.PowerSaverDialog;
import overlays.SlopesOverlay;
import tilesources.TileSources;
import types.MapType;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    @Before
    public void offlineWithLocation() {
        Context app = RuntimeEnvironment.getApplication();
        // osmdroid fetches no tiles without a network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Only fine location is granted; the request-code test denies it again before launching.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppUtils.getPreferences(app).edit().putBoolean(PowerSaverDialog.prefHideWarning, true).commit();
        // The ready button starts at once, without the fast ride countdown dialog.
        AppSettings.setFastRideEnabled(app, false);
    }

    /**
     * Set by each launch; idle passes it to ServiceHost.deliverStarts.
     */
    private SkiService service;

    private MainActivity launch() {
        service = ServiceHost.attach();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private void idle() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ServiceHost.deliverStarts(service);
    }

    /**
     * Paging without smooth scroll and one idle add the map fragment; the AssertionError ends the
     * test if none was added.
     */
    private MapFragment openMap(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.main_pages)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MapFragment) {
                return (MapFragment) fragment;
            }
        }
        throw new AssertionError("no map page");
    }

    private MapView mapOf(MapFragment page) {
        // The MapView is taken as child 0 of map_container; a rebuilt map replaces that child,
        // which lets the grant test compare instances.
        return (MapView) ((ViewGroup) page.getView().findViewById(R.id.map_container)).getChildAt(0);
    }

    private <T> T find(MapView map, Class<T> type) {
        // The first matching overlay in draw order is returned, or null when none matches.
        for (Overlay overlay : map.getOverlays()) {
            if (type.isInstance(overlay)) {
                return type.cast(overlay);
            }
        }
        return null;
    }

    @Test
    public void recordedTrackIsDrawnAndZoomedTo() {
        MainActivity activity = launch();
        MapFragment page = openMap(activity);
        // Before recording there is no track, so followTrack(true) returns false.
        assertFalse(page.followTrack(true));

        activity.findViewById(R.id.ready_btn).performClick();
        idle();
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        double[][] fixes = {{46.00, 7.00}, {46.01, 7.02}, {46.03, 7.01}};
        for (double[] fix : fixes) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(fix[0]);
            location.setLongitude(fix[1]);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            // Robolectric drops a fix that comes sooner than the update interval after the last one.
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(location);
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        }
        List<GeoCoordinate> track = activity.getLaps();
        // Each of the three fixes becomes one lap entry.
        assertEquals(fixes.length, track.size());

        assertTrue(page.followTrack(true));
        MapView map = mapOf(page);
        Polyline line = find(map, Polyline.class);
        assertNotNull(line);
        // The polyline holds one point per lap, every lap lies inside the visible box, and the box
        // spans under half a degree of latitude.
        assertEquals(track.size(), line.getActualPoints().size());
        for (GeoCoordinate point : track) {
            assertTrue(map.getBoundingBox().contains(new GeoPoint(point.latitude, point.longitude)));
        }
        assertTrue(map.getBoundingBox().getLatitudeSpan() < 0.5); // zoomed in from the first view (zoom 4)
    }

    @Test
    public void mapTypeChangesTheTileSourceWithoutDoublingOverlays() {
        MapFragment page = openMap(launch());
        MapView map = mapOf(page);
        // The overlay count before any change, compared at the end to catch overlays added twice.
        int overlays = map.getOverlays().size();
        page.updateMapState(MapType.TERRAIN);
        assertSame(TileSources.TERRAIN, map.getTileProvider().getTileSource());
        page.updateMapState(MapType.HYBRID);
        assertSame(TileSources.HYBRID, map.getTileProvider().getTileSource());
        // After HYBRID the stored map_type is 3; SATELLITE then uses TileSources.STANDARD.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(page.getContext()).getInt("map_type", -1));
        page.updateMapState(MapType.SATELLITE);
        assertSame(TileSources.STANDARD, map.getTileProvider().getTileSource());
        assertEquals(overlays, map.getOverlays().size());
    }

    @Test
    public void slopesOverlayOnlyWhenSet() {
        MapFragment page = openMap(launch());
        // No slopes overlay by default; turning the setting on and calling refreshMap adds one.
        assertEquals(null, find(mapOf(page), SlopesOverlay.class));
        AppSettings.setSlopes(page.getContext(), true);
        page.refreshMap();
        assertNotNull(find(mapOf(page), SlopesOverlay.class));
    }

    @Test
    public void reportedPositionMovesTheMarker() {
        MainActivity activity = launch();
        MapFragment page = openMap(activity);
        // The reported position reaches the marker after an idle, checked to within 1e-9 degrees.
        activity.onPositionChanged(46.5, 7.25);
        ShadowLooper.idleMainLooper();
        Marker marker = find(mapOf(page), Marker.class);
        assertEquals(46.5, marker.getPosition().getLatitude(), 1e-9);
        assertEquals(7.25, marker.getPosition().getLongitude(), 1e-9);

        // A map-type change rebuilds the overlays and keeps the marker.
        page.updateMapState(MapType.TERRAIN);
        assertNotNull(find(mapOf(page), Marker.class));
    }

    @Test
    public void locationIsAskedWith678AndAGrantRebuildsTheMap() {
        // With fine location denied, opening the map requests it with request code 678.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = launch();
        MapFragment page = openMap(activity);
        assertEquals(678, shadowOf(activity).getLastRequestedPermission().requestCode);
        MapView before = mapOf(page);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant and its result are delivered by hand; the page must then hold a different
        // MapView instance.
        activity.onRequestPermissionsResult(678, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertNotSame(before, mapOf(page));
    }

    /**
     * Accuracy 5 and the current wall and elapsed times, then a 10 s idle, as in
     * recordedTrackIsDrawnAndZoomedTo.
     */
    private void fix(MainActivity activity, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    /** The track line holds every lap on the page's map of the moment. */
    private void assertTrackDrawn(MainActivity activity, MapFragment page) {
        Polyline line = find(mapOf(page), Polyline.class);
        assertNotNull(line);
        assertEquals(activity.getLaps().size(), line.getActualPoints().size());
    }

    @Test
    public void theTrackIsDrawnAgainAfterOtherPagesAndAfterALocationGrant() {
        MainActivity activity = launch();
        MapFragment page = openMap(activity);
        activity.findViewById(R.id.ready_btn).performClick();
        idle();
        fix(activity, 46.00, 7.00);
        fix(activity, 46.01, 7.02);
        assertTrackDrawn(activity, page);

        ViewPager pages = activity.findViewById(R.id.main_pages);
        // Page 3 and back; the fix taken afterwards must still be drawn by the same fragment
        // object found at the start.
        pages.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        openMap(activity);
        fix(activity, 46.03, 7.01);
        assertTrackDrawn(activity, page);

        // A grant result while permission is already held; the fourth fix gives 4 laps, all drawn
        // on the page's current map.
        activity.onRequestPermissionsResult(678, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        fix(activity, 46.04, 7.03);
        assertEquals(4, activity.getLaps().size());
        assertTrackDrawn(activity, page);
    }
}
