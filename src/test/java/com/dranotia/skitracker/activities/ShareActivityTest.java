/*
 * Robolectric tests open ShareActivity for a saved session, check that its map card shows the
 * track and the first configured sensor value, and check that sharing sends a PNG from the cache
 * through the app's FileProvider authority. setUp clears FileProvider's cached roots and removes
 * the active network before every test. saveSession stores a session with five route points under
 * ID; open launches the activity with the session id and a message, then polls until the values
 * are loaded or the activity finishes. The static helpers are package-visible, and
 * SettingsActivityTest calls clearFileProviderRoots.
 */
package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dranotia.skitracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import app.altimeter.AppSettings;
import app.altimeter.SensorTextFormatter;
import app.altimeter.SensorType;
import app.db.SkiDatabase;
import app.model.MapRoute;
import app.model.Session;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * This fixed id is shared by saveSession and the tests, so open(ID) finds the saved session.
     */
    static final long ID = 1700000000000L;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        clearFileProviderRoots();
        offline(app);
    }

    /** FileProvider keeps each authority's roots in a static cache; every test has a new data dir. */
    static void clearFileProviderRoots() throws Exception {
        // Reflection reaches FileProvider's private static cache; without clearing it, a root
        // resolved for an earlier test's cache dir would be used again.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** No network: osmdroid's tile downloader finds no connection and fetches nothing. */
    static void offline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The assertion confirms that osmdroid's own check sees no network before any map is
        // drawn.
        assertFalse(new NetworkAvailabliltyCheck(context).getNetworkAvailable());
    }

    /** A saved session of 5 points, 12 runs. */
    static void saveSession(Context context) {
        SkiDatabase db = SkiDatabase.getInstance(context);
        db.saveSession(new Session(ID, "Day", "", 0, 55, 20, 2500, 2500, 5000, 10800000,
                0, 0, 0, 12, 10, 0, 0, 0, 0, 0, 0, 0, 0));
        for (int i = 0; i < 5; i++) {
            // Five points step 0.01° in both latitude and longitude, 1000 ms apart starting at ID,
            // and climb 10 m each from 1500 m to 1540 m.
            db.insertMapRoute(new MapRoute(ID, 46.60 + i * 0.01, 7.90 + i * 0.01, ID + i * 1000, 1500 + i * 10, 5, 9, ID, 0));
        }
    }

    static ShareActivity open(long sessionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("sessionId", sessionId).putExtra("shareMsg", "My day");
        // visible() attaches the window so the map and the card can be laid out and drawn into the
        // shared image.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().visible().get();
        // The presenter loads on a worker thread and posts the result to the UI thread.
        for (int i = 0; i < 1000 && !activity.isFinishing()
                && ((TextView) activity.findViewById(R.id.value0)).length() == 0; i++) {
            // Each round advances the looper clock by 10 ms and sleeps 10 ms of real time so the
            // worker thread can progress; at most 1000 rounds, about 20 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // A final idle runs anything posted after the loop ended, such as the map overlays.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static boolean hasOverlay(MapView map, Class<?> type) {
        for (Overlay overlay : map.getOverlays()) {
            // isInstance also accepts subclasses of the given overlay type.
            if (type.isInstance(overlay)) return true;
        }
        return false;
    }

    @Test
    public void sharingASavedSessionWritesTheCardAndSendsItsContentUri() {
        saveSession(app);
        ShareActivity activity = open(ID);

        MapView map = activity.findViewById(R.id.map);
        assertEquals(View.VISIBLE, map.getVisibility());
        assertTrue(hasOverlay(map, Polyline.class));
        // The first share slot decides which sensor's value and label must fill value0 and label0.
        SensorType first = AppSettings.getMapSharePosition(app, 0);
        Session session = SkiDatabase.getInstance(app).getSession(ID);
        assertEquals(SensorTextFormatter.getSensorValueText(app, first, session).toString(),
                ((TextView) activity.findViewById(R.id.value0)).getText().toString());
        assertEquals(SensorTextFormatter.getSensorLabel(app, first),
                ((TextView) activity.findViewById(R.id.label0)).getText().toString());

        activity.findViewById(R.id.share_button_5).performClick();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // With the share-text setting off, only the image is sent: the type is image/png and there
        // is no EXTRA_TEXT.
        assertNull(send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dranotia.skitracker.skiprovider", uri.getAuthority());
        // The stream URI's last segment is the file name under cache/images, where the card was
        // written.
        File image = new File(new File(app.getCacheDir(), "images"), uri.getLastPathSegment());
        assertTrue(image.getName().startsWith("skitracker_map_") && image.getName().endsWith(".png"));
        assertTrue(image.length() > 0);
        // The read-grant flag lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void theMessageGoesWithTheImageOnlyWhenTextInShareIsOn() {
        saveSession(app);
        AppSettings.setShareText(app, true);
        open(ID).findViewById(R.id.share_button_5).performClick();

        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", send.getType());
        assertEquals("My day", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aMissingOrUnknownSessionClosesTheScreen() {
        // Neither -1 nor 42 has a saved session here, so loading fails and the activity finishes
        // instead of showing a card.
        assertTrue(open(-1).isFinishing());
        assertTrue(open(42).isFinishing());
    }
}
