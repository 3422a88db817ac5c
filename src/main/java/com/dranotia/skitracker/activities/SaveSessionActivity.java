/*
 * Shows a just-recorded session for review and lets the user save it, save and publish it, or
 * discard it. onCreate binds the views, applies the theme and asks for the map. The session, its
 * track points and laps are read from SessionDatabase only after the map has loaded. They are then
 * turned into a naming label by fillSessionInfo, shown by refreshSummary, and drawn on the map.
 * Tapping the name or either sport icon opens a NameDialog, and its result is copied back into the
 * session. Saving disables the buttons, shows a loading overlay and hands the session to
 * SessionCalculator on a worker thread, which then broadcasts and finishes the activity. Until the
 * map has loaded, session, trackPoints, laps and sessionNaming are all null.
 */
package com.dranotia.skitracker.activities;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.base.BaseActivity;

import com.dranotia.skitracker.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.wang.avi.AVLoadingIndicatorView;

import app.altimeter.MapHelper;
import app.altimeter.SessionCalculator;
import app.altimeter.SessionDatabase;
import app.altimeter.UnitFormatter;
import app.altimeter.ViewStyler;
import app.dialogs.NameDialog;
import app.model.ActivityLabel;
import app.model.MapRoute;
import app.model.Session;

import app.types.SportType;
import app.theme.ThemeMode;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SaveSessionActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener{

    private RelativeLayout contentLayout;
    private Toolbar toolbar;
    private RelativeLayout mapContainer;
    private GoogleMap map;
    private AVLoadingIndicatorView progressIndicator;
    /**
     * Points of the recorded route, read from track-point set 1. The timestamp of element 0 dates
     * the session, and the whole list is drawn on the map and used to frame the camera.
     */
    private ArrayList trackPoints;
    /**
     * Read from track-point set 0 and passed to SessionCalculator.cutSession when saving.
     */
    private ArrayList laps;
    private TextView durationText;
    private TextView distanceText;
    private TextView speedText;
    private Button saveAndPublishButton;
    private Button discardButton;
    private Button saveButton;
    private View loadingOverlay;
    private AVLoadingIndicatorView loadingIndicator;
    private ImageView sportIcon;
    private ImageView sportIconSecond;
    private View dividerTop;
    private View dividerBottom;
    private TextView captionOne;
    private TextView captionTwo;
    private TextView captionThree;
    private TextView nameText;
    /**
     * Loaded from session slot 1 once the map has loaded. Its name, description and sport type are
     * edited in place by refreshSummary before it is saved.
     */
    private Session session;
    private Session previousSession;
    /**
     * Both colours are set per theme by applyTheme and then shared by the summary texts, dividers,
     * sport icons and the two plain buttons.
     */
    private int textColor;
    private int accentColor;
    private UnitFormatter formatter;
    /**
     * Label state for the session's name, description and sport type. fillSessionInfo builds it,
     * the name dialog's OK button replaces it, and refreshSummary reads it.
     */
    private ActivityLabel sessionNaming;
    private NameDialog nameDialog;
    private DialogInterface dismissListener;


    /**
     * Runs for both save buttons. share is passed straight to SessionCalculator.cutSession and is
     * the only difference between save-and-publish and plain save.
     */
    private void startSave(boolean share) {
        // Disabling all three buttons keeps a second tap from starting another save or a discard
        // while the worker thread runs.
        saveAndPublishButton.setEnabled(false);
        discardButton.setEnabled(false);
        saveButton.setEnabled(false);

        loadingIndicator.show();
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingOverlay.setVisibility(View.VISIBLE);
        // Clearing the animation and setting a null listener drops any fade-out still pending from
        // hideLoading, whose end callback would otherwise set the overlay GONE after this fade-in.
        loadingOverlay.clearAnimation();
        loadingOverlay.animate().setDuration(200).alpha(1.0f).setListener(null);

        // The database start and end indexes are read on the UI thread before the worker starts,
        // and captured as finals for the cut.
        final int sessionId = SessionDatabase.getInstance(this).getStartIndex();
        final int currentSessionId = SessionDatabase.getInstance(this).getEndIndex();

        // cutSession runs off the UI thread. After it returns, the broadcast is sent and the
        // activity finishes, so the overlay stays up until the screen closes.
        new Thread() {
            @Override
            public void run() {
                super.run();

                SessionCalculator.cutSession(SaveSessionActivity.this, session, laps, null, sessionId, currentSessionId, share);
                sendHistoryFinishBroadcast();
                finish();
            }
        }
                .start();
    }

    /**
     * setPackage limits the broadcast to this app's own package, so only its receivers get the
     * history finish signal.
     */
    private void sendHistoryFinishBroadcast() {
        sendBroadcast(new Intent("com.dranotia.skitracker.history.finish").setPackage(getPackageName()));
    }

    /**
     * Turns milliseconds into H:MM:SS with no upper bound on hours. For example, 3,725,000 ms
     * gives 3725 s, which is 1 h, 125 s left, hence 2 min and 5 s, formatted as "1:02:05". Integer
     * division drops fractions of a second.
     */
    private String formatDuration(long durationMillis) {

        long totalSeconds = durationMillis / 1000;

        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        return String.format("%d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * The overlay fades out over 200 ms and is set GONE only when the fade ends, so it stays in
     * the layout until it is fully transparent.
     */
    private void hideLoading() {
        loadingIndicator.hide();
        loadingIndicator.setVisibility(View.GONE);

        loadingOverlay.animate().setDuration(200).alpha(0.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                loadingOverlay.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Builds sessionNaming from the session's name, a medium date-and-time string, its description
     * and its sport type. The date comes from the first track point's timestamp when one exists,
     * and otherwise from the session start time.
     */
    private void fillSessionInfo(Session session) {


        String name = session.getName();

        Date date;

        if (trackPoints != null && !trackPoints.isEmpty() && trackPoints.get(0) != null) {
            date = new Date(((MapRoute) trackPoints.get(0)).getTimestamp());
        } else {
            date = new Date(session.getStartTime());
        }

        String dateOfBirth = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + " " + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date);
        String myName = session.getDescription();

        ActivityLabel.LabelType labelType;

        // The database's date-name option decides whether the label shows the date and time or the
        // user's own name.
        if (SessionDatabase.getInstance(this).isUseDateName()) {
            labelType = ActivityLabel.LabelType.DATE_AND_TIME;
        } else {
            labelType = ActivityLabel.LabelType.MY_NAME;
        }

        // The stored sport type is used as an index into SportType's declaration order, so it must
        // lie within the enum's range.
        SportType sportType = SportType.values()[session.getSportType()];

        // The third argument, the location name, starts empty here.
        sessionNaming = new ActivityLabel(name, dateOfBirth, "", myName, labelType, sportType);
        sessionNaming.setActivityName(name);
    }

    /**
     * Reads the saved theme preference, which is 0 when unset, and sets the accent, text, toolbar,
     * background and status bar colours for it. After the switch, textColor and accentColor are
     * applied to the shared views. Only GOLD paints the toolbar icons black and restyles the
     * save-and-publish button. A theme outside these four cases leaves both colours at 0.
     */
    private void applyTheme() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ThemeMode theme = ThemeMode.fromValue(prefs.getInt("theme", 0));

        switch (theme) {
            case NORMAL:
                accentColor = ContextCompat.getColor(this, 2131099767);
                textColor = ContextCompat.getColor(this, 2131099792);

                toolbar.setBackgroundColor(getResources().getColor(2131099754));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, 2131100526));

                contentLayout.setBackgroundColor(getResources().getColor(2131099799));

                Window window = getWindow();

                // setStatusBarColor only takes effect once the window draws the system bar
                // backgrounds, so the flag is added first in every case.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, 2131099770));

                break;
            case GOLD:
                accentColor = ContextCompat.getColor(this, 2131099753);
                textColor = ContextCompat.getColor(this, 2131099799);

                ViewStyler.setToolbarIconsColor(toolbar, Color.BLACK);

                contentLayout.setBackgroundColor(getResources().getColor(2131099758));

                toolbar.setBackgroundColor(getResources().getColor(2131099753));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, 2131100523));

                ViewStyler.getNavigationIcon(toolbar).setColorFilter(ContextCompat.getColor(this, 2131100524));

                // window was declared in the NORMAL case and is reused here, because all cases
                // share the switch's scope.
                window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, 2131099769));

                saveAndPublishButton.setBackground(ContextCompat.getDrawable(this, 2131230974));
                saveAndPublishButton.setTextColor(ContextCompat.getColor(this, 2131099758));
                break;
            case BLACK:
                accentColor = ContextCompat.getColor(this, 2131099767);
                textColor = ContextCompat.getColor(this, 2131099799);

                toolbar.setBackgroundColor(getResources().getColor(2131099755));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, 2131099756));

                contentLayout.setBackgroundColor(getResources().getColor(2131099755));

                window = getWindow();

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, 2131099770));

                ViewStyler.getNavigationIcon(toolbar).setColorFilter(ContextCompat.getColor(this, 2131099756));

                break;
            case DARK:
                accentColor = ContextCompat.getColor(this, 2131099767);
                textColor = ContextCompat.getColor(this, 2131099799);

                toolbar.setBackgroundColor(getResources().getColor(2131099752));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, 2131099756));

                contentLayout.setBackgroundColor(getResources().getColor(2131099758));

                ViewStyler.getNavigationIcon(toolbar).setColorFilter(ContextCompat.getColor(this, 2131099756));

                window = getWindow();

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, 2131099770));

                break;
        }

        // These shared views are styled after the switch, so every theme gets the same treatment
        // with its own colours.
        nameText.setTextColor(textColor);

        ViewStyler.tintDrawables(sportIcon, accentColor, false);
        ViewStyler.tintDrawables(sportIconSecond, accentColor, false);

        distanceText.setTextColor(textColor);
        durationText.setTextColor(textColor);

        speedText.setTextColor(textColor);

        dividerTop.setBackgroundColor(textColor);
        dividerBottom.setBackgroundColor(textColor);

        captionOne.setTextColor(textColor);
        captionTwo.setTextColor(textColor);
        captionThree.setTextColor(textColor);

        saveButton.setTextColor(accentColor);
        discardButton.setTextColor(accentColor);
    }

    /**
     * Binds every view, wires the click handlers, shows placeholders and the loading overlay,
     * creates the formatter, applies the theme and finally requests the map. It needs the layout
     * to be inflated already.
     */
    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.activity_save_session);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(2131231008);
        // The toolbar arrow routes to onBackPressed, so it also asks for discard confirmation
        // instead of closing.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(2131886957));
        }


        captionOne = (TextView) findViewById(R.id.caption_one);
        captionTwo = (TextView) findViewById(R.id.caption_two);
        captionThree = (TextView) findViewById(R.id.caption_three);

        durationText = (TextView) findViewById(R.id.duration);
        distanceText = (TextView) findViewById(R.id.length);
        speedText = (TextView) findViewById(R.id.speed);

        loadingOverlay = findViewById(R.id.loading_overlay);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.loading_indicator);

        mapContainer = (RelativeLayout) findViewById(R.id.map_container);
        progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.progress_indicator);

        saveAndPublishButton = (Button) findViewById(R.id.save_and_publish);
        discardButton = (Button) findViewById(R.id.discard);
        saveButton = (Button) findViewById(R.id.save);

        nameText = (TextView) findViewById(R.id.label);
        sportIcon = (ImageView) findViewById(R.id.left_image);
        sportIconSecond = (ImageView) findViewById(R.id.right_image);

        dividerTop = findViewById(R.id.divider_one);
        dividerBottom = findViewById(R.id.divider_two);

        // All six clickable views share this activity's onClick, which dispatches on the view id.
        saveAndPublishButton.setOnClickListener(this);
        discardButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nameText.setOnClickListener(this);
        sportIcon.setOnClickListener(this);
        sportIconSecond.setOnClickListener(this);

        // The overlay starts fully visible and opaque, and stays until hideLoading fades it once
        // the map and session are loaded.
        loadingOverlay.setVisibility(View.VISIBLE);
        loadingOverlay.setAlpha(1.0f);
        loadingIndicator.setVisibility(View.VISIBLE);

        // Dashes stand in until refreshSummary fills the summary after the map loads.
        sportIcon.setImageDrawable(null);
        nameText.setText("-");
        durationText.setText("-");
        distanceText.setText("-");
        speedText.setText("-");

        saveAndPublishButton.setEnabled(true);
        discardButton.setEnabled(true);
        saveButton.setEnabled(true);

        // Copies the chosen label and sport type into the session on dismiss
        dismissListener = new DialogInterface() {
            @Override
            public void dismiss() {

                // This switch has no default, unlike the one in refreshSummary, so any other label
                // type leaves the session name unchanged.
                switch (sessionNaming.getLabelType()) {
                    case MY_NAME:
                        session.setName(sessionNaming.getActivityName());
                        break;
                    case LOCATION_NAME:
                        session.setName(sessionNaming.getLocationName());
                        break;
                    case DATE_AND_TIME:
                        session.setName(sessionNaming.getDateAndTime());
                        break;
                }

                session.setDescription(sessionNaming.getMyName());

                session.setSportType(sessionNaming.getFormat().getValue());

                nameText.setText(session.getName());

                switch (sessionNaming.getFormat()) {
                    case CROSS_COUNTRY:
                        sportIcon.setImageDrawable(getResources().getDrawable(2131230994));
                        break;
                    case SKI:
                        sportIcon.setImageDrawable(getResources().getDrawable(2131230995));
                        break;
                    case SNOWBOARD:
                        sportIcon.setImageDrawable(getResources().getDrawable(2131230996));
                        break;
                }

            }

            @Override
            public void cancel() {

            }
        };

        formatter = new UnitFormatter(this);

        showProgress();
        // applyTheme comes after every view is bound because it styles them.
        applyTheme();
        // A failure to find or cast the map fragment is printed and swallowed. The session is
        // loaded only from onMapReady, so in that case the placeholders and overlay remain.
        try {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks before discarding. The dialog style follows the theme, with BLACK and GOLD getting
     * their own styles and every other theme a shared one. The negative button only closes the
     * dialog, while the positive one finishes the activity without saving anything.
     */
    private void confirmDiscard() {
        int style;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ThemeMode theme = ThemeMode.fromValue(prefs.getInt("theme", 0));

        if (theme == ThemeMode.BLACK) {
            style = 2131951622;
        } else if (theme == ThemeMode.GOLD) {
            style = 2131951621;
        } else
            style = 2131951623;


        new AlertDialog.Builder(SaveSessionActivity.this, style)
                .setMessage(getString(2131886954))
                .setNegativeButton(getString(2131886811), null)
                .setPositiveButton(getString(2131887106), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SaveSessionActivity.this.finish();
                    }
                }).show();
    }

    /**
     * Fills the duration, distance and speed texts from the session through formatDuration and the
     * unit formatter. It then syncs the session with sessionNaming: the sport icon and type first,
     * then the visible name chosen by label type.
     */
    private void refreshSummary() {

        durationText.setText(formatDuration(session.getDuration()));
        distanceText.setText(formatter.formatLongDistance(session.getDistance()));
        speedText.setText(formatter.formatSpeed(session.getAltitude()));

        switch (sessionNaming.getFormat()) {
            case CROSS_COUNTRY:
                sportIcon.setImageDrawable(getResources().getDrawable(2131230994));
                session.setSportType(sessionNaming.getFormat().getValue());
                break;
            case SKI:
                sportIcon.setImageDrawable(getResources().getDrawable(2131230995));
                session.setSportType(sessionNaming.getFormat().getValue());
                break;
            case SNOWBOARD:
                sportIcon.setImageDrawable(getResources().getDrawable(2131230996));
                session.setSportType(sessionNaming.getFormat().getValue());
                break;
        }

        switch (sessionNaming.getLabelType()) {
            case MY_NAME:
            // MY_NAME also serves as the fallback for any label type not listed.
            default:
                nameText.setText(sessionNaming.getActivityName());
                break;
            case LOCATION_NAME:
                nameText.setText(sessionNaming.getLocationName());
                break;
            case DATE_AND_TIME:
                nameText.setText(sessionNaming.getDateAndTime());
                break;
        }

        // The name is read back from the text just shown, so the session's name matches what the
        // screen displays.
        session.setName(nameText.getText().toString());
        session.setDescription(sessionNaming.getMyName());

    }

    protected void hideProgress() {
        progressIndicator.hide();
        progressIndicator.setVisibility(View.GONE);
    }

    /**
     * Opens the naming dialog on the current label. Only the OK button replaces sessionNaming with
     * the dialog's label and reapplies it through refreshSummary.
     */
    public void showNameDialog() {
        nameDialog = new NameDialog(this, sessionNaming);
        nameDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sessionNaming = nameDialog.getLabel();
                refreshSummary();
            }
        });
        nameDialog.show();
    }

    /**
     * Back never closes the screen directly. It always goes through the discard confirmation.
     */
    @Override
    public void onBackPressed() {
        confirmDiscard();
    }

    /**
     * Both save buttons call startSave and differ only in the share flag. The name text and both
     * sport icons open the name dialog.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.save_and_publish:
                startSave(true);
                break;
            case R.id.discard:
                confirmDiscard();
                break;
            case R.id.save:
                startSave(false);
                break;
            case R.id.label:
            case R.id.right_image:
            case R.id.left_image:
                showNameDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews looks views up by id, so the layout has to be set first.
        setContentView(2131492902);

        initViews();
    }

    /**
     * Stores the map and applies a raw style resource for any non-zero theme preference. It then
     * defers all session loading until the map reports it has loaded.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int theme = prefs.getInt("theme", 0);

        if(theme != 0){
            MapStyleOptions styleOptions = MapStyleOptions.loadRawResourceStyle(this, 2131821035);
            map.setMapStyle(styleOptions);
        }
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Session slot 1 and track-point set 1 hold the session under review. Slot 0 and
                // set 0 are read as the previous session and the laps.
                previousSession = SessionDatabase.getInstance(SaveSessionActivity.this).getSession(0);

                session = SessionDatabase.getInstance(SaveSessionActivity.this).getSession(1);
                trackPoints = SessionDatabase.getInstance(SaveSessionActivity.this).getTrackPoints(1);
                laps = SessionDatabase.getInstance(SaveSessionActivity.this).getTrackPoints(0);

                // fillSessionInfo must run before refreshSummary, because refreshSummary reads the
                // sessionNaming it builds.
                fillSessionInfo(session);
                refreshSummary();

                MapHelper.drawRoute(SaveSessionActivity.this, trackPoints, map, mapContainer);

                // The camera bounds are computed from the same track points just drawn.
                CameraUpdate cu = MapHelper.boundsUpdate(trackPoints);

                // boundsUpdate may return null, for example when there are no track points, and
                // in that case the camera is left where it is.
                if (cu != null) {
                    map.moveCamera(cu);
                }

                // The progress indicator and overlay are hidden on the UI thread only after the
                // route is drawn and framed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        hideLoading();
                    }
                });

            }
        });

    }

    protected void showProgress() {
        progressIndicator.show();
        progressIndicator.setVisibility(View.VISIBLE);
    }


}
