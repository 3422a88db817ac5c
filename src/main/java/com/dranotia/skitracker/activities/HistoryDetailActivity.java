/*
 * Shows the statistics and interval list of one recorded session, chosen by the "sessionId" intent
 * extra. The options menu offers sharing, map viewing, splitting, deletion and GPX export. On
 * creation it applies the saved theme, decodes an optional image passed in the intent and loads
 * the intervals on a background task. The first window focus slides that image in and fades the
 * content in, and back reverses this before finishing. GPX export runs from a permission check
 * through a background task and an exporter callback, keeps the text in gpxContent, then writes it
 * to a document the user picks and can share a cached copy.
 */
package com.dranotia.skitracker.activities;

import com.dranotia.skitracker.R;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import util.Analytics;
import app.altimeter.AppSettings;
import app.altimeter.GpxExporter;
import app.altimeter.SessionCalculator;
import app.altimeter.UnitFormatter;
import app.db.SkiDatabase;
import app.dialogs.InfoDialogFragment;
import app.dialogs.LocationPermissionDialog;
import app.filter.SessionPointAdapter;
import app.model.Session;
import model.SessionInterval;

import app.theme.ThemeMode;
import utils.ReceiverCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements the recalculation callback so that deleting a session reports back through onComplete
 * and onUnchanged.
 */
public class HistoryDetailActivity extends BaseActivity implements SessionCalculator.RecalcCallback
{
    /**
     * Bitmap decoded from the "animImage" extra and shown in both animation images; a share only
     * starts when it is non-null.
     */
    private Bitmap animBitmap;

    /**
     * Permission request code checked in onRequestPermissionsResult to restart the share task; it
     * is separate from the 5432 code used for GPX export.
     */
    public final int requestCode = 108;

    private RecyclerView recyclerView;

    /**
     * Read from the intent, with -1 when absent; when export file names are built it is also
     * turned into a Date, so there it is read as milliseconds since the epoch.
     */
    private long sessionId;
    /**
     * When false, the menu item at index 1 is hidden.
     */
    private boolean editable;
    /**
     * Integer flags from the "issues" extra; bits 1 and 4 make the info icon red, and the list is
     * passed on to the info dialog.
     */
    private ArrayList issues = null;
    private View progressView;
    private View contentView;
    private ImageView startImage;
    private ImageView endImage;
    /**
     * One-shot guard so the entry animation plays only on the first focus gain.
     */
    private boolean entryAnimated;
    private Handler handler;
    /**
     * Set before a SessionSaveTask starts and cleared in its post-execute step, so repeated taps
     * start at most one task at a time.
     */
    private boolean sharing;
    /**
     * Set once the exit animation begins; it blocks a second back press and new share tasks.
     */
    private boolean exiting;
    /**
     * GPX text received from the exporter, held until the document picker returns so that
     * onActivityResult and its share button can write it.
     */
    private String gpxContent = "";

    /**
     * Loads the session off the UI thread and, when an animation bitmap is present, opens the
     * share screen for it; the sharing flag is released afterwards on the UI thread.
     */
    private class SessionSaveTask extends AsyncTask<Long, Void, Void>
    {
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        protected Void doInBackground(Long... params)
        {
            SkiDatabase db = SkiDatabase.getInstance(HistoryDetailActivity.this);

            // params[0] is the session id passed to execute.
            Session session = db.getSession(params[0]);

            if(session != null)
            {
                // With no bitmap (no "animImage" extra) the task ends without sharing, and only
                // the flag is reset.
                if(animBitmap != null)
                {
                    shareSession(session);
                }
            }

            return null;
        }

        /**
         * Calls the base post-execute, then clears sharing, which allows the next share tap to
         * start a task.
         */
        protected void onSaveFinished(Void save)
        {
            super.onPostExecute(save);
            sharing = false;
        }

        @Override
        protected void onPostExecute(Void save)
        {
            onSaveFinished(save);
        }
    }

    /**
     * Adapts one session for the GPX exporter: tracks holds the session name returned by getName,
     * and name holds the point array returned by getPoints.
     */
    public static class SessionTracks implements GpxExporter.GpxTrackSource
    {
        private String tracks;

        private GpxExporter.GpxPoint[] name;

        public SessionTracks(String sessionName, GpxExporter.GpxPoint[] points)
        {
            tracks = sessionName;
            name = points;
        }

        @Override
        public GpxExporter.GpxPoint[] getPoints()
        {
            return name;
        }

        @Override
        public String getName()
        {
            return tracks;
        }
    }

    /**
     * Reads the current session and its track points in the background and hands them to
     * GpxExporter, with itself as the callback. It then turns the callback status into a dialog or
     * the save flow. The loader is shown before the background step and hidden after it.
     */
    private class GpxExportTask extends AsyncTask<Void, Void, Void> implements GpxExporter.GpxExportCallback
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showLoader();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            SkiDatabase db = SkiDatabase.getInstance(HistoryDetailActivity.this);

            ArrayList<Session> sessions = new ArrayList<>();

            // The list holds exactly one session, but the exporter takes a list of track sources,
            // so it is built that way.
            Session session = db.getSession(sessionId);

            sessions.add(session);

            // A missing session is reported as status -1, the same as an I/O error; any exception
            // from building or exporting is reported the same way.
            if(session != null && !sessions.isEmpty())
            {
                try
                {
                    GpxExporter exporter = new GpxExporter();

                    ArrayList<GpxExporter.GpxTrackSource> tracks = new ArrayList<>();

                    for(Session session1 : sessions)
                    {
                        tracks.add(buildTrackSource(session1, db));
                    }

                    // Results come back through onFileReady or onGpxReady; both post their UI work
                    // with runOnUiThread, so they can be called from this background thread.
                    exporter.export(HistoryDetailActivity.this, tracks, this);
                }
                catch(Exception e)
                {
                    onFileReady(-1, null);
                }
            }
            else
            {
                onFileReady(-1, null);
            }

            return null;
        }

        /**
         * Returns null for a null session; otherwise copies the database points for the session id
         * into an array, so the exporter gets a fixed-size GpxPoint[].
         */
        SessionTracks buildTrackSource(Session session, SkiDatabase db)
        {
            SessionTracks sessionTracks = null;

            if(session != null)
            {
                ArrayList<GpxExporter.GpxPoint> points = db.getTrackPoints(session.getId());

                GpxExporter.GpxPoint[] gpxPoints = new GpxExporter.GpxPoint[points.size()];

                points.toArray(gpxPoints);

                sessionTracks = new SessionTracks(session.getName(), gpxPoints);

            }

            return sessionTracks;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            onExportFinished(aVoid);
        }

        /**
         * Calls the base post-execute, then hides the loader shown in onPreExecute; this runs once
         * the background step returns, whatever status was reported.
         */
        protected void onExportFinished(Void result)
        {
            super.onPostExecute(result);
            dismissLoader();
        }

        /**
         * Maps the exporter status to a message: -3 is empty, -1 is I/O, -2 is write, any other
         * nonzero value is a generic error, and 0 is success. Although default is written before
         * case 0, Java still matches 0 to its own case, so success returns early and skips the
         * message dialog.
         */
        @Override
        public void onFileReady(int status, File file)
        {
            String message = "";

            switch(status)
            {
            case -3:
            {
                message = getString(R.string.export_empty);
                break;
            }
            case -1:
            {
                message = getString(R.string.export_io_error);
                break;
            }
            case -2:
            {
                message = getString(R.string.export_write_error);
                break;
            }
            default:
            {
                message = getString(R.string.export_error);
                break;
            }
            case 0:
            {
                // On success with a file, the share dialog is shown; with a null file, an empty
                // message dialog is shown instead.
                if(file != null)
                {
                    runOnUiThread(new FileShareDialog(file));
                }
                else
                {
                    runOnUiThread(new MessageDialog(""));
                }

                return;
            }
            }

            runOnUiThread(new MessageDialog(message));
        }

        /**
         * Uses the same status mapping as onFileReady, but success stores the GPX text and opens
         * the document picker on the UI thread instead of sharing a file.
         */
        @Override
        public void onGpxReady(int status, String content)
        {
            String message = "";

            switch(status)
            {
            case -3:
            {
                message = getString(R.string.export_empty);
                break;
            }
            case -1:
            {
                message = getString(R.string.export_io_error);
                break;
            }
            case -2:
            {
                message = getString(R.string.export_write_error);
                break;
            }
            default:
            {
                message = getString(R.string.export_error);
                break;
            }
            case 0:
            {
                // Must be stored before exportGpxFile runs, because the picker result is handled
                // later in onActivityResult, which writes this field out.
                gpxContent = content;

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // exportGpxFile starts an activity for a result, so it is run on the UI
                        // thread.
                        exportGpxFile();
                    }
                });

                return;
            }
            }

            runOnUiThread(new MessageDialog(message));
        }
    }

    /**
     * Closes this screen when the history finish action is broadcast; it is registered in onCreate
     * and unregistered in onDestroy.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals("com.dranotia.skitracker.history.finish"))
            {
                finish();
            }
        }
    };

    /**
     * Rewrites every TextView under parent in title case, except the no_intervals view, recursing
     * into nested groups. Words are split on single spaces, words of length 0 or 1 are dropped,
     * and each kept word gets one trailing space. For example, "TOTAL DISTANCE" becomes "Total
     * Distance " and "5 KM" becomes "Km ".
     */
    private void capitalizeTextViews(ViewGroup parent)
    {
        for(int idx = 0; idx < parent.getChildCount(); idx++)
        {
            View child = parent.getChildAt(idx);

            // A TextView with the no_intervals id falls to the else branch and, not being a
            // ViewGroup, is left unchanged.
            if(child.getId() != R.id.no_intervals && child instanceof TextView)
            {
                TextView text = (TextView) child;

                String[] parts = text.getText().toString().split(" ");

                StringBuilder res = new StringBuilder();

                for(String part : parts)
                {
                    if(part == null || part.length() <= 1)
                    {
                        continue;
                    }

                    res.append(part.substring(0, 1).toUpperCase() + part.substring(1).toLowerCase());
                    res.append(" ");
                }

                text.setText(res);
            }
            else if(child instanceof ViewGroup)
            {
                capitalizeTextViews((ViewGroup) child);
            }
        }
    }

    /**
     * Above API 28 no storage permission is checked and true is returned; on API 28 and below the
     * result is whether WRITE_EXTERNAL_STORAGE is granted.
     */
    private boolean hasStoragePermission()
    {
        boolean hasStorage = true;

        if(Build.VERSION.SDK_INT > 28)
        {
            return true;
        }
        else
        {
            hasStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }

        return hasStorage;
    }

    /**
     * Builds a vertical move in absolute pixels from fromY to toY, with no horizontal motion. It
     * waits 200 ms, then runs 500 ms with deceleration, about 700 ms in all. Fill-after is off, so
     * the view returns to its layout position when the animation ends; the listeners swap image
     * visibility to cover that.
     */
    private Animation createSlideAnimation(float fromY, float toY)
    {
        Animation slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.ABSOLUTE, fromY, Animation.ABSOLUTE, toY);

        slideAnimation.setFillBefore(true);
        slideAnimation.setFillAfter(false);
        slideAnimation.setInterpolator(this, android.R.interpolator.decelerate_quad);
        slideAnimation.setDuration(500);
        slideAnimation.setStartOffset(200);

        return slideAnimation;
    }

    /**
     * Fill-after keeps the content fully visible after the fade ends instead of reverting to its
     * pre-animation state.
     */
    private Animation createFadeInAnimation()
    {
        Animation fadeAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeAnimation.setFillBefore(true);
        fadeAnimation.setFillAfter(true);

        return fadeAnimation;
    }

    /**
     * Fill-after holds the faded-out state until finish runs, so the content does not reappear
     * during the exit slide.
     */
    private Animation createFadeOutAnimation()
    {
        Animation fadeAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeAnimation.setFillBefore(true);
        fadeAnimation.setFillAfter(true);
        return fadeAnimation;
    }

    /**
     * Builds the plain-text summary passed to the share screen: name, distance, vertical with its
     * time, lift ascent and time, downhill with ski and rest times, speeds, and three g-force
     * values, separated by blank lines.
     */
    private String buildShareText(Session session)
    {
        UnitFormatter unitFormatter = new UnitFormatter(this);

        String message = getString(R.string.info) + ", " + session.getName() + "\n\n";

        message += String.format("%s %s", getString(R.string.distance), unitFormatter.formatDistance(session.getDistance()))
                + "\n\n";

        // Durations are stored in milliseconds; dividing by 1000 and splitting into hours, minutes
        // and seconds gives H:MM:SS, so 3725000 ms gives 3725 s and "1:02:05". Hours are not
        // padded or capped, so 90000 s prints "25:00:00".
        long dur = session.getDuration() / 1000;
        String duration = String.format("%d:%02d:%02d", dur / 3600, dur % 3600 / 60, dur % 60);
        message += String.format("%s %s \n%s %s", getString(R.string.vert), unitFormatter.formatElevationOrDash(session.getVertical()),
                getString(R.string.vertTime), duration) + "\n\n";

        long liftDur = session.getAscentTime() / 1000;
        duration = String.format("%d:%02d:%02d", liftDur / 3600, liftDur % 3600 / 60, liftDur % 60);
        message += String.format("%s %s \n%s %s", getString(R.string.liftOsc), unitFormatter.formatElevationOrDash(session.getVerticalUphill()),
                getString(R.string.liftTime), duration) + "\n\n";

        dur = session.getSkiTime() / 1000;
        duration = String.format("%d:%02d:%02d", dur / 3600, dur % 3600 / 60, dur % 60);

        // The downhill line carries two times: ski time, then the walk label and rest time on a
        // new line, both put into duration before the format.
        long walkDur = session.getRestTime() / 1000;
        duration += " \n" + getString(R.string.walk_info) + " ";
        duration += String.format("%d:%02d:%02d", walkDur / 3600, walkDur % 3600 / 60, walkDur % 60);

        message += String.format("%s %s \n%s %s", getString(R.string.downOsc), unitFormatter.formatElevationOrDash(session.getVerticalDownhill()),
                getString(R.string.downTime), duration) + "\n\n";

        message += String.format("%s %s \n%s %s", getString(R.string.speed), unitFormatter.formatValue(session.getAvgSpeed()),
                getString(R.string.vertSpeed), unitFormatter.formatValue(session.getVerticalSpeed())) + "\n\n";

        message += String.format("%s \n%s %s \n%s %s \n%s %s", getString(R.string.gForce),
                getString(R.string.gForceMin), unitFormatter.formatValue(session.getMinGForce()),
                getString(R.string.gForceTake), unitFormatter.formatValue(session.getTakeoffGForce()),
                getString(R.string.gForceLanding), unitFormatter.formatValue(session.getLandingGForce()));

        return message;
    }

    /**
     * The negative button opens an email with the error text; the positive button only closes the
     * dialog.
     */
    private void showErrorDialog(String error)
    {
        new AlertDialog.Builder(HistoryDetailActivity.this, AppSettings.getThemeResId(this)).setTitle(R.string.export_error_title)
                .setMessage(R.string.export_error_message).setPositiveButton(R.string.ok, null).setNegativeButton(R.string.export_error_send,
                (dialogInterface, i) -> HistoryDetailActivity.this.sendEmail(error, dialogInterface, i)).create().show();
    }

    private void setupActionBar()
    {
        ActionBar actionBar = getSupportActionBar();

        setTitle(R.string.title_detail);

        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Falls back to the "unknwon" string when the package version cannot be read. The error text
     * is followed by a separator line, then the app name, version, OS release and device model.
     */
    private void sendEmail(String error, DialogInterface dialogInterface, int i)
    {
        String version = getString(R.string.unknwon);

        try
        {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }

        catch(Exception e)
        {
            e.printStackTrace();
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type, together with a chooser, limits the offered targets to apps
        // that handle email.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
        emailIntent.putExtra(Intent.EXTRA_TEXT, error +
                "\n\n--------------------------------------------------" +
                "\nAPP: " + getString(R.string.app_name) + " v." + version +
                "\nVersion: " + android.os.Build.VERSION.RELEASE +
                "\nModel: " + android.os.Build.MODEL);
        startActivity(Intent.createChooser(emailIntent, ""));
    }

    /**
     * Shows the loader and starts the asynchronous recalculation for this session; the outcome
     * arrives through onComplete or onUnchanged, and both paths hide the loader.
     */
    private void confirmDelete(DialogInterface dialogInterface, int i)
    {
        showLoader();
        SessionCalculator.recalculateSessionAsync(this, sessionId, this, true);
    }

    private static void ignoreClick(DialogInterface dialogInterface, int i)
    {

    }

    /**
     * Called when the recalculation reports no change; hides the loader first so the dialog is not
     * shown over the spinner.
     */
    private void showDeleteFailedDialog()
    {
        dismissLoader();

        new AlertDialog.Builder(HistoryDetailActivity.this, AppSettings.getThemeResId(this)).setTitle(R.string.export_error_title)
                .setMessage(R.string.export_error_message_2).setPositiveButton(R.string.ok, null).create().show();
    }

    /**
     * On success, sets result code 1 for the caller and runs the animated back exit; on failure,
     * shows the error dialog with the message so it can be emailed.
     */
    private void handleExportResult(boolean success, String message)
    {
        dismissLoader();

        if(success)
        {
            setResult(1);
            onBackPressed();
        }
        else
        {
            showErrorDialog(message);
        }
    }

    /**
     * Loads the session's intervals in the background, numbers them and shows them in the recycler
     * view; the progress view stays visible from the start of the task until the adapter is set.
     */
    private void loadSessionPoints(final long sessionId)
    {
        new AsyncTask<Long, Void, ArrayList<SessionInterval>> ()
        {

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            protected ArrayList<SessionInterval> doInBackground(Long... params)
            {
                SkiDatabase db = SkiDatabase.getInstance(HistoryDetailActivity.this);

                Session session = db.getSession(params[0]);

                ArrayList<SessionInterval> result = db.getIntervals(params[0]);

                // Numbers start at 1 and follow list order, so intervals A, B, C get 1, 2, 3. With
                // no session or no intervals the list is returned unchanged, possibly null.
                if(session != null && result != null && result.size() > 0)
                {
                    int i = 0;
                    for(SessionInterval item : result)
                    {
                        i++;
                        item.setNumber(i);
                        item.setSessionName(session.getName());
                    }
                }

                return result;
            }

            protected void showPoints(ArrayList<SessionInterval> result)
            {
                SessionPointAdapter adapter = new SessionPointAdapter(HistoryDetailActivity.this, result);
                recyclerView.setAdapter(adapter);

                progressView.setVisibility(View.GONE);

                // The adapter is set even for a null or empty result, and then the empty-state
                // view is shown.
                if(result == null || result.isEmpty())
                {
                    findViewById(R.id.no_intervals).setVisibility(View.VISIBLE);
                }

                super.onPostExecute(result);
            }

            @Override
            protected void onPostExecute(ArrayList<SessionInterval> result)
            {
                showPoints(result);
            }
        }.execute(sessionId);
    }

    /**
     * Applies one text colour to every TextView under parent, recursing into nested groups; the
     * non-default themes use it in onCreate.
     */
    private void setTextColorRecursive(ViewGroup parent, int textColor)
    {
        for(int idx = 0; idx < parent.getChildCount(); idx++)
        {
            View child = parent.getChildAt(idx);

            if(child instanceof TextView)
            {
                ((TextView) child).setTextColor(textColor);
            }
            else if(child instanceof ViewGroup)
            {
                setTextColorRecursive((ViewGroup) child, textColor);
            }
        }
    }

    /**
     * Starts the share screen with the session id and the text from buildShareText; here it is
     * called from the SessionSaveTask background step.
     */
    private void shareSession(Session session)
    {
        Intent sharingIntent = new Intent(this, ShareActivity.class);

        sharingIntent.putExtra("sessionId", session.getId());
        sharingIntent.putExtra("shareMsg", buildShareText(session));
        startActivity(sharingIntent);
    }

    /**
     * Shows the info dialog with the message and with the GPS-info and permission flags set; any
     * exception while showing it is caught and logged.
     */
    private void showInfoDialog(String message)
    {
        try
        {
            Bundle bnd = new Bundle();

            bnd.putString("message", message);
            bnd.putBoolean("is_gps_info", true);
            bnd.putBoolean("permission", true);

            InfoDialogFragment dialog = new InfoDialogFragment();
            dialog.setArguments(bnd);
            dialog.show(getSupportFragmentManager(), "InfoDialog");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runnable posted with runOnUiThread to show an export message with an OK button. It hides the
     * loader first and does nothing once the activity is finishing.
     */
    class MessageDialog implements Runnable
    {
        String message;

        public MessageDialog(String message)
        {
            this.message = message;
        }

        @Override
        public void run()
        {
            if(isFinishing())
            {
                return;
            }

            dismissLoader();

            AlertDialog.Builder builder = new AlertDialog.Builder(HistoryDetailActivity.this, AppSettings.getThemeResId(HistoryDetailActivity.this))
                    .setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                }
            });

            AlertDialog d = builder.create();

            d.show();
        }
    }

    private void startGpxExport()
    {
        Analytics.getInstance(this).logEvent("ui_action", "GPX", "EXPORT", 1);

        if(hasStoragePermission())
        {
            new GpxExportTask().execute();
        }
        else
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5432);
        }
    }

    /**
     * Runnable posted after a file export succeeds; it shows the file path with share and close
     * buttons and is skipped once the activity is finishing.
     */
    class FileShareDialog implements Runnable
    {
        private File file;

        public FileShareDialog(File gpxFile)
        {
            file = gpxFile;
        }

        @Override
        public void run()
        {
            if(isFinishing())
            {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(HistoryDetailActivity.this, AppSettings.getThemeResId(HistoryDetailActivity.this))
                    .setTitle(R.string.title_gpx_export)
                    .setMessage(getString(R.string.gpx_export_success, file.getPath()))
                    .setPositiveButton(R.string.share_file, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if(android.os.Build.VERSION.SDK_INT >= 24)
                            {
                                // Keeps file:// URIs from throwing when they leave the app
                                try
                                {
                                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                    m.invoke(null);
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            dialog.dismiss();

                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/*");

                            Uri uri = null;

                            // From API 24 a FileProvider content URI under the app's provider
                            // authority is shared; below that a plain file URI is used.
                            if(android.os.Build.VERSION.SDK_INT >= 24)
                            {
                                uri = FileProvider.getUriForFile(HistoryDetailActivity.this, "com.dranotia.skitracker.skiprovider",
                                                file);
                            }
                            else
                            {
                                uri = Uri.fromFile(file);
                            }

                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            // The URI grant flags let the receiving app open the file behind a
                            // content URI.
                            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivity(Intent.createChooser(share, getString(R.string.export_share_title)));
                        }
                    }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });

            AlertDialog d = builder.create();

            d.show();
        }
    }

    /**
     * Recalculation callback; the work is posted with runOnUiThread because it updates dialogs and
     * the activity result, which lets the callback arrive on any thread.
     */
    @Override
    public void onComplete(final boolean success, final String error)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                handleExportResult(success, error);
            }
        });
    }

    /**
     * Recalculation callback for when nothing changed; shows the failure dialog on the UI thread.
     */
    @Override
    public void onUnchanged()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showDeleteFailedDialog();
            }
        });
    }

    /**
     * Opens the system document picker to create a .gpx file; the chosen location comes back to
     * onActivityResult with request code 4567. The name joins the short date of sessionId (slashes
     * turned into hyphens) with the current hour and minute, each padded to two digits.
     */
    public void exportGpxFile()
    {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

        Date date = new Date(sessionId);

        String stringDate = dateFormat.format(date);

        String hour = "";
        String min = "";

        // Values 0 to 9 get a leading zero, so 7 becomes "07" while 10 stays "10"; minutes are
        // padded the same way.
        if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 9)
        {
            hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "";
        }
        else
        {
            hour = "0" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        }

        if(Calendar.getInstance().get(Calendar.MINUTE) > 9)
        {
            min = Calendar.getInstance().get(Calendar.MINUTE) + "";
        }
        else
        {
            min = "0" + Calendar.getInstance().get(Calendar.MINUTE);
        }

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, "SkiTracker-export-" + stringDate.replace("/", "-") + "-" +
                hour + "-" + min + ".gpx");

        startActivityForResult(intent, 4567);
    }

    /**
     * Handles only request 4567: writes gpxContent to the picked document, then offers to share a
     * copy. The write and the dialog are inside one try, so a null data from a cancelled picker
     * throws there, is logged, and no dialog appears. super is called for every request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == 4567)
        {
            try
            {
                ContentResolver contentResolver = getContentResolver();

                OutputStream stream = contentResolver.openOutputStream(data.getData());
                // When the resolver returns no stream, nothing is written, but the saved dialog is
                // still shown.
                if(stream != null)
                {
                    PrintWriter ppw = new PrintWriter(stream);

                    ppw.print(gpxContent);
                    ppw.flush();
                    ppw.close();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this, AppSettings.getThemeResId(this))
                        .setTitle(R.string.title_gpx_export).setMessage(getString(R.string.file_saved)).setPositiveButton(R.string.share_file, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();

                                Intent share = new Intent(Intent.ACTION_SEND);

                                share.setType("text/*");

                                // The shared copy is written under the cache directory's images
                                // folder and shared through the FileProvider; the picked document
                                // itself is not what gets shared.
                                File imagePath = new File(getCacheDir(), "images");

                                if(!imagePath.exists())
                                {
                                    if(!imagePath.mkdirs())
                                    {
                                        Log.d("Applib BaseActivity ", "Error while creating folder");
                                    }
                                }

                                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

                                Date date = new Date(sessionId);

                                String stringDate = dateFormat.format(date);

                                String hour = "";
                                String min = "";

                                if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 9)
                                {
                                    hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "";
                                }
                                else
                                {
                                    hour = "0" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                                }

                                if(Calendar.getInstance().get(Calendar.MINUTE) > 9)
                                {
                                    min = Calendar.getInstance().get(Calendar.MINUTE) + "";
                                }
                                else
                                {
                                    min = "0" + Calendar.getInstance().get(Calendar.MINUTE);
                                }

                                // Uses the same name pattern as exportGpxFile, rebuilt from the
                                // clock at tap time, so the minute can differ from the picked
                                // file's name.
                                File file = new File(imagePath, "SkiTracker-export-" + stringDate.replace("/", "-") + "-" +
                                                hour + "-" + min + ".gpx");

                                try
                                {
                                    FileOutputStream fileOutputStream = new FileOutputStream(file);

                                    PrintWriter ppw = new PrintWriter(fileOutputStream);

                                    ppw.print(gpxContent);
                                    ppw.flush();
                                    ppw.close();
                                    fileOutputStream.close();
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }

                                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(HistoryDetailActivity.this,
                                        "com.dranotia.skitracker.skiprovider", file));
                                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                startActivity(Intent.createChooser(share, getString(R.string.export_share_title)));
                            }
                        }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });

                AlertDialog d = builder.create();

                d.show();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the default back behaviour: fades the content out and slides the image from its
     * place back to the "animStartY" screen position, finishing only when the slide ends. The
     * exiting flag makes further presses do nothing while this runs.
     */
    @Override
    public void onBackPressed()
    {
        if(!exiting)
        {
            exiting = true;

            contentView.startAnimation(createFadeOutAnimation());

            int[] pos = new int[2];
            startImage.getLocationOnScreen(pos);

            // The slide ends at animStartY minus the image's current screen top: with animStartY
            // 800 and a top of 250, the image slides down 550 pixels. Without the extra the target
            // is 0 minus the top, so the image moves up.
            Animation anim = createSlideAnimation(0, getIntent().getIntExtra("animStartY", 0) - pos[1]);

            anim.setAnimationListener(new Animation.AnimationListener()
            {
                public void onAnimationStart(Animation animation)
                {
                    // Swaps which image is visible, so the moving copy is seen while the static
                    // one is hidden.
                    endImage.setVisibility(View.VISIBLE);
                    startImage.setVisibility(View.INVISIBLE);
                }

                public void onAnimationRepeat(Animation animation)
                {
                }

                public void onAnimationEnd(Animation animation)
                {
                    HistoryDetailActivity.this.finish();
                }
            });

            endImage.startAnimation(anim);
        }
    }

    /**
     * Applies the saved theme before the base setup and layout inflation, then reads the intent
     * extras and registers the finish receiver. It then recolours views for the chosen theme,
     * prepares the animation images and starts the interval load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Installs a VmPolicy built with no detections or penalties, replacing any earlier policy.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // On every version except API 26 the screen is locked to portrait; on 26 the orientation
        // is left unchanged.
        if(Build.VERSION.SDK_INT != 26)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        SharedPreferences perf = PreferenceManager.getDefaultSharedPreferences(this);

        // The stored int maps to a theme mode; a mode not listed in the switch keeps the current
        // theme.
        ThemeMode themeMode = ThemeMode.fromValue(perf.getInt("theme", 0));

        switch (themeMode) {
            case BLACK:
                this.setTheme(R.style.DarkTheme);
                break;
            case NORMAL:
                this.setTheme(R.style.LightTheme);
                break;
            case DARK:
                this.setTheme(R.style.GreyTheme);
                break;
            case GOLD:
                this.setTheme(R.style.GoldTheme);
                break;
        }

        // Runs after setTheme, because the theme must be set before views are inflated.
        super.initWithFlags(savedInstanceState, 0);

        setContentView(R.layout.activity_history_detail);

        // Defaults to -1 when the extra is absent.
        sessionId = getIntent().getLongExtra("sessionId", -1);
        editable = getIntent().getBooleanExtra("isEditable", false);
        // Null when the extra is absent; onCreateOptionsMenu checks for that.
        issues = getIntent().getIntegerArrayListExtra("issues");

        contentView = findViewById(R.id.contentView);

        startImage = (ImageView) findViewById(R.id.startImage);
        endImage = (ImageView) findViewById(R.id.endImage);

        progressView = findViewById(R.id.progress);

        recyclerView = findViewById(R.id.my_recycler_view);
        handler = new Handler();

        // Not exported, so only broadcasts from this app reach the receiver.
        ReceiverCompat.registerReceiver(this, finishReceiver, new IntentFilter("com.dranotia.skitracker.history.finish"),
                Context.RECEIVER_NOT_EXPORTED);

        ViewGroup resume = (ViewGroup) findViewById(R.id.resume_layout);

        // NORMAL keeps the layout's own colours; the other listed themes recolour the list, ad
        // view, pro container, summary layout, stat backgrounds and all text under contentView.
        switch(themeMode)
        {
            case BLACK:
                recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.oled_black));
                findViewById(R.id.adView).setBackgroundColor(ContextCompat.getColor(this, R.color.oled_black));
                findViewById(R.id.proContainer).setBackgroundColor(ContextCompat.getColor(this, R.color.oled_black));
                setTextColorRecursive((ViewGroup) contentView, ContextCompat.getColor(this, R.color.detail_text_color));
                resume.setBackgroundColor(ContextCompat.getColor(this, R.color.oled_black));
                findViewById(R.id.back_stat_above).setBackgroundColor(ContextCompat.getColor(this, R.color.color_dark3));
                findViewById(R.id.back_stat_below).setBackgroundColor(ContextCompat.getColor(this, R.color.color_dark3));
                break;
            case NORMAL:
                break;
            case DARK:
                recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.detail_background));
                findViewById(R.id.adView).setBackgroundColor(ContextCompat.getColor(this, R.color.dark_2));
                findViewById(R.id.proContainer).setBackgroundColor(ContextCompat.getColor(this, R.color.detail_background));
                setTextColorRecursive((ViewGroup) contentView, ContextCompat.getColor(this, R.color.detail_text_color));
                resume.setBackgroundColor(ContextCompat.getColor(this, R.color.detail_background));
                findViewById(R.id.back_stat_above).setBackgroundColor(ContextCompat.getColor(this, R.color.color_dark3));
                findViewById(R.id.back_stat_below).setBackgroundColor(ContextCompat.getColor(this, R.color.color_dark3));
                break;
            case GOLD:
                recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.detail_background));
                findViewById(R.id.adView).setBackgroundColor(ContextCompat.getColor(this, R.color.gold1));
                findViewById(R.id.proContainer).setBackgroundColor(ContextCompat.getColor(this, R.color.detail_background));
                setTextColorRecursive((ViewGroup) contentView, ContextCompat.getColor(this, R.color.detail_text_color));
                resume.setBackgroundColor(ContextCompat.getColor(this, R.color.detail_background));
                findViewById(R.id.back_stat_above).setBackgroundColor(ContextCompat.getColor(this, R.color.color_gold_text_dim));
                findViewById(R.id.back_stat_below).setBackgroundColor(ContextCompat.getColor(this, R.color.color_gold_text_dim));
                break;
        }

        // The image bytes are decoded once and shown in both views: endImage moves during the
        // animations, and startImage sits in the layout.
        if(getIntent().hasExtra("animImage"))
        {
            byte[] imgBytes = getIntent().getByteArrayExtra("animImage");

            animBitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
            endImage.setImageBitmap(animBitmap);
            startImage.setImageBitmap(animBitmap);
        }

        Window window = getWindow();

        // Needed for setStatusBarColor below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        switch (themeMode) {
            case DARK:
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.md_black_1000));
                break;
            case BLACK:
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.md_black_1000));
                break;
            case NORMAL:
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.md_black_1000));
                break;
            case GOLD:
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.gold_dark));
                break;
        }

        // Runs after the theme text colours are set and changes only the text of the summary
        // layout.
        capitalizeTextViews((ViewGroup) resume);

        loadSessionPoints(sessionId);

        setupActionBar();
    }

    /**
     * Hides the item at index 1 when the session is not editable, tints icons for the gold theme,
     * shows the delete item when the setting allows, and shows the info item when issues exist.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_history_detail, menu);

        // Change the color of icon's drawable
        for(int i = 0; i < menu.size(); i++)
        {
            // Depends on the menu resource order: index 1 is the item hidden for sessions that are
            // not editable.
            if(i == 1 && !editable)
            {
                menu.getItem(i).setVisible(false);
            }

            Drawable drawable = menu.getItem(i).getIcon();
            if(drawable != null)
            {
                // Set the ColorFilter
                drawable.mutate();

                // The theme is read again for each icon; only GOLD changes the tint.
                SharedPreferences perf = PreferenceManager.getDefaultSharedPreferences(this);

                ThemeMode themeMode = ThemeMode.fromValue(perf.getInt("theme", 0));

                switch (themeMode) {
                    case GOLD:
                        drawable.setColorFilter(ContextCompat.getColor(this, R.color.color_gold_content), PorterDuff.Mode.SRC_ATOP);
                        break;
                }

                menu.getItem(i).setIcon(drawable);
            }
        }

        if(AppSettings.isHonorFixEnabled(this))
        {
            // This only makes the delete item visible; it is never hidden here, so otherwise its
            // visibility comes from the menu resource.
            menu.findItem(R.id.action_session_delete).setVisible(true);
        }

        if(issues != null && !issues.isEmpty())
        {
            boolean major = false;

            MenuItem info = menu.findItem(R.id.action_info);

            info.setVisible(true);

            // Any flag with bit 1 or bit 4 set marks a major issue and stops the scan: [2, 8]
            // gives the white icon, while [2, 5] gives the red one because 5 has bit 1 set.
            for(int item : (ArrayList<Integer>) issues)
            {
                if((item & 1) > 0 ||
                        (item & 4) > 0)
                {
                    major = true;
                    break;
                }
            }

            info.setIcon(getResources().getDrawable(major ? R.drawable.ic_info_red : R.drawable.ic_info_white));
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unregisters the receiver added in onCreate; the null check only tests the field, which is
     * assigned when the activity is constructed.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if(finishReceiver != null)
        {
            unregisterReceiver(finishReceiver);
        }
    }

    /**
     * Routes each menu action; every branch ends by returning the base handler's result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if(id == android.R.id.home)
        {
            onBackPressed();
        }
        else if(id == R.id.action_info)
        {
            // Passes the same issue list to the dialog, which is null when the extra was absent.
            LocationPermissionDialog dialog = new LocationPermissionDialog();

            Bundle bnd = new Bundle();

            bnd.putIntegerArrayList("issues", issues);

            dialog.setArguments(bnd);
            dialog.show(this);
        }
        else if(id == R.id.action_session_save)
        {
            // Ignored while a share task is running or the exit animation is playing.
            if(!sharing && !exiting)
            {
                sharing = true;
                new SessionSaveTask().execute(sessionId);
            }
        }
        else if(id == R.id.action_map)
        {
            int mapType = AppSettings.getMapType(this);

            // Map type 0 opens the Google map screen; any other value opens the OSM screen. Both
            // receive the session id.
            if(mapType == 0)
            {
                startActivity(new Intent(this, HistoryGoogleMapActivity.class).putExtra("session_id", sessionId));
            }
            else
            {
                startActivity(new Intent(this, HistoryOSMMapActivity.class).putExtra("session_id", sessionId));
            }
        }
        else if(id == R.id.action_session_export)
        {
            startGpxExport();
        }
        else if(id == R.id.action_session_split)
        {
            // Result 1 is set before the split screen opens, so the caller sees a change once this
            // screen closes.
            setResult(1);
            startActivity(new Intent(this, SessionCutActivity.class).putExtra("session_id", sessionId));
        }
        else if(id == R.id.action_session_delete)
        {
            // Yes starts the deletion recalculation through confirmDelete; Cancel does nothing.
            new AlertDialog.Builder(HistoryDetailActivity.this, AppSettings.getThemeResId(this)).setTitle(R.string.confirm_action)
                    .setMessage(R.string.delete_confirm).setPositiveButton(R.string.yes, (dialogInterface, i) ->
                    HistoryDetailActivity.this.confirmDelete(dialogInterface, i)).setNegativeButton(R.string.cancel, (dialogInterface, i) ->
                    HistoryDetailActivity.ignoreClick(dialogInterface, i)).create().show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Turns off the system transition animation when this screen is paused or left.
        overridePendingTransition(0, 0);
    }

    /**
     * Request 5432 resumes GPX export. requestCode (108) resumes the share task, with the same
     * guards as the menu. On denial, an explanatory info dialog is shown about half a second
     * later, posted from a worker thread to the UI thread.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults)
    {
        if(requestCode == 5432)
        {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                new GpxExportTask().execute();
            }
            else
            {
                // The sleep runs on a new thread so the UI thread is not blocked; an interrupt is
                // ignored, and the dialog still shows.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(500);
                        }
                        catch(Exception e)
                        {
                        }

                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showInfoDialog(getString(R.string.gpx_export_error_info));
                            }
                        });
                    }
                }).start();
            }
        }
        else if(requestCode == this.requestCode)
        {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if(!sharing && !exiting)
                {
                    sharing = true;
                    new SessionSaveTask().execute(sessionId);
                }
            }
            else
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(500);
                        }
                        catch(Exception e)
                        {
                        }

                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showInfoDialog(getString(R.string.sharing_error_info));
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * Plays the entry animation once, on first focus, and only when "animStartY" was passed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus && !entryAnimated)
        {
            entryAnimated = true;

            if(getIntent().hasExtra("animStartY"))
            {
                int startY = getIntent().getIntExtra("animStartY", 0);

                int[] pos = new int[2];
                startImage.getLocationInWindow(pos);

                // Starts at animStartY minus the image's window top and slides to 0: with
                // animStartY 800 and a top of 250, the image starts 550 pixels lower and moves up
                // into place.
                Animation anim = createSlideAnimation(startY - pos[1], 0);

                anim.setAnimationListener(new Animation.AnimationListener()
                {
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    public void onAnimationEnd(Animation animation)
                    {
                        // After the slide, the moving copy is hidden and the static image is
                        // shown; fill-after is off, so the copy has already returned to its layout
                        // spot.
                        endImage.setVisibility(View.INVISIBLE);
                        startImage.setVisibility(View.VISIBLE);
                    }
                });

                endImage.startAnimation(anim);
                contentView.startAnimation(createFadeInAnimation());
            }
        }
    }
}
