/*
 * Robolectric tests drive SettingsActivity through its rows, dialogs, file pickers and permission
 * results, and check what lands in shared preferences, the database, the started intents and the
 * dialogs shown. setUp drops SkiDatabase's static instance and the FileProvider root cache so each
 * test's database and shared files live under that test's fresh application. Each test then builds
 * its own activity with open(). Imports and exports run in the background and post back to the
 * main looper, so results are awaited with waitFor or dialogSaying, which pump that looper until a
 * matching dialog or database row appears.
 */
package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranotia.skitracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import app.db.SkiDatabase;
import app.model.MapRoute;
import app.model.Session;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Serves as the session id and as the instant of the first track point in the imported GPX
     * files; the multi-file test finds file f under ID plus f hours, which shows that an imported
     * session is keyed by its first point's time.
     */
    private static final long ID = 1704448800000L; // 2024-01-05T10:00:00Z

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Clearing the private static singleton makes the next getInstance open a database for
        // this test's application instead of reusing the one built for an earlier test.
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Content URIs handed out during sharing then resolve against this test's cache dir.
        ShareActivityTest.clearFileProviderRoots();
    }

    private SettingsActivity open() {
        // setup() takes the activity through create, start and resume, so its rows are laid out
        // and respond to performClick.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (background tasks post back to it). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of an idle plus a 25 ms sleep, about 25 s, give background threads
        // real time to finish and their posted results a chance to run.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checking once more turns a timeout into a failed assertion rather than a silent return.
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for a shown dialog whose message starts with the text. */
    private static AlertDialog dialogSaying(String text) throws InterruptedException {
        // A prefix match is used because the messages come from format strings whose arguments
        // vary; the dialog must also be showing, so a dismissed dialog with the same text does not
        // satisfy the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && message(ShadowDialog.getLatestDialog()).startsWith(text));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        TextView view = dialog.findViewById(android.R.id.message);
        // A dialog with no message view, such as a list dialog, yields "", which fails any
        // non-empty prefix, so the wait goes on.
        return view == null ? "" : view.getText().toString();
    }

    private File file(String name, String text) throws Exception {
        // Written to the cache dir of this test's application, so the activity can read it back
        // through a file URI.
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /** The document or file that the picker started for requestCode hands back. */
    private static void pick(SettingsActivity activity, int requestCode, File file) {
        // Uses the same shape as a system picker result: RESULT_OK and the chosen file in the
        // intent's data.
        activity.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void unitsAndThemeAreStoredForTheirReaders() {
        SettingsActivity activity = open();
        ListView units = activity.findViewById(R.id.units_list);
        // Item 1 of the units list is expected to be stored as units 1, and the activity is
        // expected to set result code 5 for whoever started it.
        units.performItemClick(units.getChildAt(1), 1, 1);
        assertEquals(1, prefs.getInt("units", 0));
        assertEquals(5, shadowOf(activity).getResultCode());

        activity.findViewById(R.id.theme_row).performClick();
        AlertDialog themes = (AlertDialog) ShadowDialog.getLatestDialog();
        // The theme list position is stored as is: position 2 gives theme 2, and the row text
        // becomes the theme_black string.
        themes.getListView().performItemClick(null, 2, 2);
        assertEquals(2, prefs.getInt("theme", 0));
        assertEquals(activity.getString(R.string.theme_black), ((TextView) activity.findViewById(R.id.theme_text)).getText().toString());
    }

    @Test
    public void gpsEnergyModeIsStoredAndAnnounced() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.gps_energy_row).performClick();
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 3 is stored as location_mode 3; the row label is read from the location_modes
        // array at the same index.
        modes.getListView().performItemClick(null, 3, 3);
        assertEquals(3, prefs.getInt("location_mode", 1));
        assertEquals(activity.getResources().getStringArray(R.array.location_modes)[3],
                ((TextView) activity.findViewById(R.id.location_mode_text)).getText().toString());
        // get(0) relies on the mode-change broadcast being the first one sent in this test.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.dranotia.skitracker.GPS_ENERGY_MODE_CHANGED", sent.getAction());
    }

    @Test
    public void countdownAndDistanceDialogsStoreTheirValues() {
        // Notification type 1 is stored before open() so the activity reads it when it builds its
        // rows; the recreate test starts from the same value.
        AppUtils.getPreferences(context).edit().putInt("notification_type", 1).commit();
        SettingsActivity activity = open();
        activity.findViewById(R.id.countdown_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog countdown = ShadowDialog.getLatestDialog();
        NumberPicker picker = countdown.findViewById(R.id.fast_ride_countdown_picker);
        // The listener registered on the picker is called directly with old 10 and new 20, as a
        // scroll would call it, and the value must reach preferences right away.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 10, 20);
        assertEquals(20, prefs.getInt("fast_ride_countdown_value", 10));
        // The value text is the number followed by a space and a unit word, so only its start is
        // compared.
        assertTrue(((TextView) activity.findViewById(R.id.countdown_value_text)).getText().toString().startsWith("20 "));

        activity.findViewById(R.id.notification_speed_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog distance = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = distance.findViewById(R.id.distance_entry_et);
        input.setText("");
        // An empty entry is rejected and the dialog stays open.
        distance.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(distance.isShowing());
        // A comma as the decimal sign is accepted: "2,5" is stored as 2.5f and shown as "2.5 km".
        input.setText("2,5");
        distance.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(distance.isShowing());
        assertEquals(2.5f, AppUtils.getPreferences(context).getFloat("notification_speed", 0), 0.001f);
        assertEquals("2.5 km", ((TextView) activity.findViewById(R.id.notification_speed_text)).getText().toString());
    }

    @Test
    public void exportedDatabaseImportsTheSessionsBack() throws Exception {
        SkiDatabase db = SkiDatabase.getInstance(context);
        db.saveSession(new Session(ID, "Day", "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        // One route point is saved with the session, so the later import can be checked for routes
        // as well as sessions.
        db.insertMapRoute(new MapRoute(ID, 46.0, 7.0, ID, 1500, 5f, 6f, 0L, 0));
        SettingsActivity activity = open();
        File exported = new File(context.getCacheDir(), "export.db");
        Uri document = Uri.parse("content://documents/export.db");
        // Anything the activity writes to this content URI goes to export.db, so its length can be
        // checked afterwards.
        shadowOf(context.getContentResolver()).registerOutputStream(document, new FileOutputStream(exported));
        // The document URI arrives as the result for request code 8978; the activity writes the
        // database there and then shows the export_done_share dialog.
        activity.onActivityResult(8978, Activity.RESULT_OK, new Intent().setData(document));
        dialogSaying(activity.getString(R.string.export_done_share)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(exported.length() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, and the send intent carries the shared file as
        // EXTRA_STREAM.
        Uri copy = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dranotia.skitracker.skiprovider", copy.getAuthority());
        // The shared URI points at a copy in cache/images with the same byte length as the
        // exported file.
        assertEquals(exported.length(), new File(context.getCacheDir(), "images/" + copy.getLastPathSegment()).length());

        // With the session gone, importing the exported file through request code 8974 must bring
        // it back, and the single route point must come back with it.
        db.deleteSession(db.getSession(ID));
        assertFalse(db.hasSession(ID));
        pick(activity, 8974, exported);
        waitFor(() -> db.hasSession(ID));
        dialogSaying(activity.getString(R.string.import_success));
        assertEquals(1, db.getMapRoutes(ID).size());
    }

    @Test
    public void databaseSavedToStorageIsSharedAsAContentUri() throws Exception {
        SkiDatabase.getInstance(context).saveSession(new Session(ID, "Day", "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        // The external storage directory is created first so the activity has a place to write its
        // copy.
        Environment.getExternalStorageDirectory().mkdirs();
        SettingsActivity activity = open();
        // A granted WRITE_EXTERNAL_STORAGE result for request 5234 starts saving the database to
        // storage.
        activity.onRequestPermissionsResult(5234, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The path in the message is not known, so the string is formatted with "|" as its
        // argument and cut at that mark; for a format "Saved to %s" this leaves "Saved to " as the
        // prefix to wait for.
        String saved = activity.getString(R.string.export_saved_to, "|");
        dialogSaying(saved.substring(0, saved.indexOf('|'))).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dranotia.skitracker.skiprovider", shared.getAuthority());
    }

    @Test
    public void distanceDialogIsRestoredAfterARecreate() {
        AppUtils.getPreferences(context).edit().putInt("notification_type", 1).commit();
        // The controller is kept so the same activity can be recreated later in the test.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        screen.get().findViewById(R.id.notification_speed_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys and rebuilds the activity; the fragment manager must restore the
        // dialog fragment under its tag and show it again.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment restored = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("EnterSpeedDialog");
        assertTrue(restored.getDialog().isShowing());
    }

    @Test
    public void gpxFileBecomesASessionWithItsPoints() throws Exception {
        // Three points at latitudes 46.000, 46.001 and 46.002, elevations 1500, 1490 and 1480, and
        // times 10 s apart starting at the instant of ID.
        StringBuilder gpx = new StringBuilder("<gpx><trk><name>Morning</name><trkseg>");
        for (int i = 0; i < 3; i++) {
            gpx.append("<trkpt lat=\"46.00").append(i).append("\" lon=\"7.0\"><ele>").append(1500 - i * 10)
                    .append("</ele><time>2024-01-05T10:00:").append(i).append("0Z</time></trkpt>");
        }
        SettingsActivity activity = open();
        pick(activity, 8975, file("morning.gpx", gpx.append("</trkseg></trk></gpx>").toString()));
        // The count dialog appears before anything is saved; its positive button starts the save.
        AlertDialog found = dialogSaying(activity.getString(R.string.import_found_count, "1"));
        found.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SkiDatabase db = SkiDatabase.getInstance(context);
        waitFor(() -> db.hasSession(ID));
        assertEquals("Morning", db.getSession(ID).getName());
        assertEquals(3, db.getMapRoutes(ID).size());
        dialogSaying(activity.getString(R.string.import_saved_one));
    }

    @Test
    public void severalGpxFilesPickedAtOnceBecomeOneSessionEach() throws Exception {
        ClipData picked = null;
        // File f has f + 2 points (i runs from 0 to f + 1), and its hour digit is f after the
        // leading 1, so file 0 starts at the hour of ID and file 4 four hours later.
        for (int f = 0; f < 5; f++) {
            StringBuilder gpx = new StringBuilder("<gpx><trk><name>Run " + f + "</name><trkseg>");
            for (int i = 0; i <= f + 1; i++) {
                gpx.append("<trkpt lat=\"46.00").append(i).append("\" lon=\"7.0\"><ele>1500</ele><time>2024-01-05T1")
                        .append(f).append(":00:").append(i).append("0Z</time></trkpt>");
            }
            Uri uri = Uri.fromFile(file("run" + f + ".gpx", gpx.append("</trkseg></trk></gpx>").toString()));
            if (picked == null) {
                // The first URI creates the ClipData and later ones are appended, as a
                // multi-select picker returns them.
                picked = ClipData.newRawUri("gpx", uri);
            } else {
                picked.addItem(new ClipData.Item(uri));
            }
        }
        SettingsActivity activity = open();
        Intent result = new Intent();
        // Several picks arrive only as clip data, with no data URI on the intent.
        result.setClipData(picked);
        activity.onActivityResult(8975, Activity.RESULT_OK, result);
        dialogSaying(activity.getString(R.string.import_found_count, "5")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogSaying(activity.getString(R.string.import_saved_many, "5"));
        SkiDatabase db = SkiDatabase.getInstance(context);
        for (int f = 0; f < 5; f++) {
            // Each file's first point is f hours after ID, so its session id is ID + f × 3,600,000
            // ms.
            long id = ID + f * 3600000L;
            assertEquals("Run " + f, db.getSession(id).getName());
            assertEquals(f + 2, db.getMapRoutes(id).size());
        }
    }

    @Test
    public void linkDownloadImportsAChosenSession() throws Exception {
        // Two points 10 s apart, with no elevation and no track name.
        byte[] gpx = ("<gpx><trk><trkseg><trkpt lat=\"46.0\" lon=\"7.0\"><time>2024-01-05T10:00:00Z</time></trkpt>"
                + "<trkpt lat=\"46.001\" lon=\"7.0\"><time>2024-01-05T10:00:10Z</time></trkpt></trkseg></trk></gpx>").getBytes("UTF-8");
        // Port 0 lets the system pick a free port on the loopback address; the real port is read
        // back to build the link.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/day.gpx", exchange -> {
            exchange.sendResponseHeaders(200, gpx.length);
            exchange.getResponseBody().write(gpx);
            exchange.close();
        });
        server.start();
        try {
            SettingsActivity activity = open();
            for (int i = 0; i < 5; i++) {
                activity.findViewById(R.id.data_label).performClick();
            }
            activity.findViewById(R.id.import_link_row).performClick();
            AlertDialog link = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) link.findViewById(R.id.download_link_et)).setText("http://" + server.getAddress().getHostString()
                    + ":" + server.getAddress().getPort() + "/day.gpx");
            link.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The main looper's clock is moved on by 300 ms so that delayed posts made when the
            // download starts run before the wait for the result dialog.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            AlertDialog found = dialogSaying(activity.getString(R.string.import_found_count, "1"));
            // The neutral button opens ImportSessionActivity, where sessions are chosen, instead
            // of saving straight away.
            found.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(ImportSessionActivity.class.getName(), started.getComponent().getClassName());

            // The started intent is passed on unchanged, so the chooser receives what the download
            // produced.
            ImportSessionActivity chooser = Robolectric.buildActivity(ImportSessionActivity.class, started).setup().get();
            ListView sessions = chooser.findViewById(R.id.import_session_list);
            sessions.setItemChecked(0, true);
            chooser.findViewById(R.id.import_session_save).performClick();
            assertTrue(SkiDatabase.getInstance(context).hasSession(ID));
            // Both downloaded points are stored as routes of the chosen session.
            assertEquals(2, SkiDatabase.getInstance(context).getMapRoutes(ID).size());
        } finally {
            // The server is stopped in finally so its thread and port are released even when an
            // assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void unreadableGpxFileIsReportedAsCorrupted() throws Exception {
        SettingsActivity activity = open();
        pick(activity, 8975, file("broken.gpx", "not a track <<"));
        // The corrupted-file message also names the file, so it contains ".gpx".
        assertTrue(message(dialogSaying(activity.getString(R.string.file_corrupted_message))).contains(".gpx"));
    }
}
