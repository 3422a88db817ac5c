/*
 * Shows two sessions side by side, each with its own map, name and sport icon, and saves them
 * together. onCreate binds the views, asks both map fragments for their maps and applies the
 * theme. Each map's load callback then reads its session and track points from SessionDatabase,
 * builds an ActivityLabel, writes its name and sport type into the Session, draws the route and
 * fits the camera. firstChoice and secondChoice double as load markers, so the full-screen
 * progress overlay fades out only after both maps have loaded. Saving runs
 * SessionCalculator.divideSession on a worker thread, then finishes and broadcasts; back and
 * cancel ask before discarding.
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

import app.dialogs.NameDialog;

import app.types.SportType;
import app.theme.ThemeMode;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.model.ActivityLabel;
import app.model.MapRoute;
import app.model.Session;

import app.altimeter.MapHelper;
import app.altimeter.SessionCalculator;
import app.altimeter.SessionDatabase;
import app.altimeter.UnitFormatter;
import app.altimeter.ViewStyler;

/**
 * Registered as the click listener for the save, save-and-share and cancel buttons and for both
 * titles and all four sport icons; onClick routes each by view id.
 */
public class SaveDoubleSessionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Found in initToolbar, which onCreate runs before initFirstSession; initFirstSession and
     * applyTheme both use this button.
     */
    private Button saveButton;
    /**
     * Full-screen overlay shown at alpha 1 from initToolbar onward. It is faded out by hideOverlay
     * once both maps have loaded, and faded back in by saveSession while saving.
     */
    private View progressOverlay;
    private AVLoadingIndicatorView loadingIndicator;

    private Button cancelButton;
    private Button saveAndShareButton;

    private TextView firstName;
    private TextView secondName;
    private TextView firstDate;
    private TextView secondDate;
    private ImageView firstSportIcon;
    private ImageView secondSportIcon;
    private ImageView firstSportIconAlt;
    private ImageView secondSportIconAlt;
    private GoogleMap firstMap;
    private GoogleMap secondMap;
    private RelativeLayout firstMapContainer;
    private AVLoadingIndicatorView firstLoading;
    private RelativeLayout secondMapContainer;
    private AVLoadingIndicatorView secondLoading;
    private RelativeLayout rootLayout;
    private Toolbar toolbar;
    /**
     * Set by applyTheme from the selected theme. For a theme value that matches no case, both
     * colours stay at their default of 0, which as an ARGB colour is fully transparent.
     */
    private int accentColor;
    private int textColor;
    private View divider;
    private DialogInterface firstDismissListener;
    private DialogInterface secondDismissListener;

    /**
     * Filled from SessionDatabase slot 1 by the first map's load callback, and null until then.
     * applyChoice and the name dialog write the chosen name, description and sport type into it.
     */
    private Session firstSession;
    /**
     * Filled from SessionDatabase slot 2 by the second map's load callback, and null until then.
     */
    private Session secondSession;

    private Session firstOtherSession;
    private Session secondOtherSession;
    private ArrayList<MapRoute> firstPoints, secondPoints;
    private ArrayList<MapRoute> firstOtherPoints, secondOtherPoints;
    /**
     * Null until the first map has loaded. The second map's callback checks this to decide whether
     * both maps are ready. The first name dialog replaces it on OK.
     */
    private ActivityLabel firstChoice;
    /**
     * Null until the second map has loaded. The first map's callback checks it the same way before
     * hiding the overlay.
     */
    private ActivityLabel secondChoice;
    UnitFormatter sessionController;

    /**
     * Locks the buttons, shows the progress overlay and runs the save on a background thread.
     * share is passed through to divideSession unchanged, so save and save-and-share differ only
     * in that flag.
     */
    private void saveSession(final boolean share) {
        // Both buttons are disabled so a second tap cannot start another save thread while this
        // one runs.
        saveButton.setEnabled(false);
        cancelButton.setEnabled(false);

        loadingIndicator.show();
        loadingIndicator.setVisibility(View.VISIBLE);
        progressOverlay.setVisibility(View.VISIBLE);
        progressOverlay.clearAnimation();
        // setListener(null) drops the listener installed by hideOverlay, which sets the overlay
        // GONE when its animation ends. Without this, that listener would be reused and the
        // overlay would vanish at the end of this fade-in.
        progressOverlay.animate().setDuration(200).alpha(1.0f).setListener(null);

        Thread saveSession = new Thread() {
            @Override
            public void run() {
                super.run();

                // The split index stored by the cut screen is read once and passed to
                // divideSession, which ends the first part at that point.
                int newSessionId = SessionDatabase.getInstance(SaveDoubleSessionActivity.this).getStartIndex();
                // firstSession and firstOtherPoints (the slot 0 track points) are filled only by
                // the first map's load callback, so this call relies on that callback having run.
                // Both names are read from the TextViews as currently shown, which applyChoice
                // keeps in step with the sessions.
                SessionCalculator.divideSession(SaveDoubleSessionActivity.this, firstSession, firstOtherPoints,
                        firstName.getText().toString(), secondName.getText().toString(), newSessionId, share);

                // finish() and the broadcast are called from the worker thread once divideSession
                // returns; the broadcast goes out after this activity is already finishing.
                finish();
                sendFinishBroadcast();
            }
        };
        // The database read and divideSession run off the main thread, so the UI stays responsive
        // while the overlay animates.
        saveSession.start();
    }

    /**
     * Sends an implicit broadcast with the history finish action. setPackage limits delivery to
     * receivers inside this app's own package.
     */
    private void sendFinishBroadcast() {
        Intent intent = new Intent("com.dranotia.skitracker.history.finish");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Hides the global spinner at once, then fades the overlay to alpha 0 over 200 ms and sets it
     * GONE only when the fade ends.
     */
    private void hideOverlay() {
        loadingIndicator.hide();
        loadingIndicator.setVisibility(View.GONE);

        progressOverlay.animate().setDuration(200).alpha(0.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The overlay is set GONE only after the fade so it stays visible while it
                // animates out. A fade cancelled by saveSession never reaches this line.
                progressOverlay.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Builds the label shown for a session. The date text comes from the first track point's
     * timestamp, or from the session start time when there are no usable points. The label type
     * follows the date-name setting in SessionDatabase.
     */
    private ActivityLabel buildTitleChoice(Session currentSession, ArrayList<MapRoute> points) {
        String monoName = currentSession.getName();
        Date firstRouteDate;
        // This checks points for null and for being empty before reading the first element.
        if (points != null && !points.isEmpty() && points.get(0) != null) {
            firstRouteDate = new Date(points.get(0).getTimestamp());
        } else {
            firstRouteDate = new Date(currentSession.getStartTime());
        }

        // Formats the date and time as two medium-style strings joined by a space, in the default
        // locale, for example a medium date followed by a medium time.
        String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(firstRouteDate) + " " + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(firstRouteDate);
        String currentSessionLocationName = currentSession.getDescription();
        // When date naming is on, the title shows the date and time; otherwise it shows the
        // session's own name (MY_NAME).
        ActivityLabel.LabelType labelType = (SessionDatabase.getInstance(this).isUseDateName()) ?
                ActivityLabel.LabelType.DATE_AND_TIME : ActivityLabel.LabelType.MY_NAME;

        // The stored sport type is used as an index into SportType's constants, so it must be
        // between 0 and the number of constants minus 1. A value of 1 picks the second constant,
        // and an out-of-range value throws ArrayIndexOutOfBoundsException.
        SportType session = SportType.values()[currentSession.getSportType()];
        ActivityLabel currentChoice = new ActivityLabel(monoName, date,
                "", currentSessionLocationName, labelType, session);
        return currentChoice;
    }

    /**
     * Apply theme.
     */
    private void applyTheme() {
        // The theme is stored as an int under the key theme, defaulting to 0, and mapped to a
        // ThemeMode by fromValue. Every view touched here must already be bound, which is why
        // onCreate calls this after the three init methods.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        ThemeMode currentTheme = ThemeMode.fromValue(sharedPrefs.getInt("theme", 0));

        switch (currentTheme) {
            case NORMAL:
                accentColor = ContextCompat.getColor(this, R.color.colorPrimary);
                textColor = ContextCompat.getColor(this, R.color.Grey03);

                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));

                toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar_light));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_title_light));
                rootLayout.setBackgroundColor(getResources().getColor(R.color.background_light));
                break;
            case BLACK:
                accentColor = ContextCompat.getColor(this, R.color.colorPrimary);
                textColor = ContextCompat.getColor(this, R.color.background_light);

                Window windowBlack = getWindow();
                windowBlack.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                windowBlack.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));

                toolbar.setBackgroundColor(getResources().getColor(R.color.oled_black_bg));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_title_dark));
                rootLayout.setBackgroundColor(getResources().getColor(R.color.oled_black_bg));

                ViewStyler.getNavigationIcon(toolbar)
                        .setColorFilter(ContextCompat.getColor(this, R.color.toolbar_title_dark));
                break;
            // Java matches case labels by value, not position, so the default placed before DARK
            // does not stop DARK from running its own block.
            default:
                break;
            case DARK:
                accentColor = ContextCompat.getColor(this, R.color.colorPrimary);
                textColor = ContextCompat.getColor(this, R.color.background_light);

                Window darkWindow = getWindow();
                darkWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                darkWindow.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));

                toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar_dark));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_title_dark));
                rootLayout.setBackgroundColor(getResources().getColor(R.color.background_dark));
                ViewStyler.getNavigationIcon(toolbar)
                        .setColorFilter(ContextCompat.getColor(this, R.color.toolbar_title_dark));
                break;
            // Only GOLD restyles the save button and both date chips. It also sets the toolbar
            // icons to black before tinting the navigation icon with the gold toolbar colour.
            case GOLD:
                accentColor = ContextCompat.getColor(this, R.color.gold_accent);
                textColor = ContextCompat.getColor(this, R.color.background_light);

                ViewStyler.setToolbarIconsColor(toolbar, Color.BLACK);

                rootLayout.setBackgroundColor(getResources().getColor(R.color.background_dark));
                toolbar.setBackgroundColor(getResources().getColor(R.color.gold_accent));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_title_gold));
                ViewStyler.getNavigationIcon(toolbar)
                        .setColorFilter(ContextCompat.getColor(this, R.color.gold_color_toolbar_item));

                Window goldWindow = getWindow();
                goldWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                goldWindow.setStatusBarColor(ContextCompat.getColor(this, R.color.gold_primary_dark));

                saveButton.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_button_for_toolbar_gold));
                saveButton.setTextColor(ContextCompat.getColor(this, R.color.background_dark));

                firstDate.setBackground(ContextCompat.getDrawable(this, R.drawable.date_background_gold_first));
                firstDate.setTextColor(ContextCompat.getColor(this, R.color.background_dark));

                secondDate.setBackground(ContextCompat.getDrawable(this, R.drawable.date_background_gold_second));
                secondDate.setTextColor(ContextCompat.getColor(this, R.color.background_dark));
                break;
        }

        // These run after the switch for every theme, so each case only has to set accentColor and
        // textColor for the names, icons, buttons and divider to follow.
        firstName.setTextColor(textColor);
        ViewStyler.tintDrawables(firstSportIcon, accentColor, false);
        ViewStyler.tintDrawables(firstSportIconAlt, accentColor, false);

        secondName.setTextColor(textColor);
        ViewStyler.tintDrawables(secondSportIcon, accentColor, false);
        ViewStyler.tintDrawables(secondSportIconAlt, accentColor, false);

        saveAndShareButton.setTextColor(accentColor);
        cancelButton.setTextColor(accentColor);
        divider.setBackgroundColor(accentColor);
    }

    /**
     * Runs when the first map fragment hands over its GoogleMap. Any theme value other than 0 gets
     * the night map style, GOLD included. Loading the session data waits for the map's load
     * callback, so the route is drawn on a map that has finished loading.
     */
    OnMapReadyCallback firstMapCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            firstMap = googleMap;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            int theme = sp.getInt("theme", 0);

            if (theme != 0) {
                MapStyleOptions mapStyle = MapStyleOptions.loadRawResourceStyle(SaveDoubleSessionActivity.this, R.raw.night_style);
                firstMap.setMapStyle(mapStyle);
            }
            firstMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {

                    // The first panel shows slot 1. Slot 0's session and track points are also
                    // kept here, and its points are what saveSession passes to divideSession.
                    firstOtherSession = SessionDatabase.getInstance(SaveDoubleSessionActivity.this).getSession(0);
                    firstSession = SessionDatabase.getInstance(SaveDoubleSessionActivity.this).getSession(1);
                    firstPoints = SessionDatabase.getInstance(SaveDoubleSessionActivity.this).getTrackPoints(1);
                    firstOtherPoints = SessionDatabase.getInstance(SaveDoubleSessionActivity.this).getTrackPoints(0);

                    // Building the label and then applying it writes the name, description and
                    // sport type into firstSession before the route is drawn.
                    firstChoice = buildTitleChoice(firstSession, firstPoints);
                    applyChoice(firstChoice, firstSession, firstName, firstSportIcon);
                    MapHelper.drawRoute(SaveDoubleSessionActivity.this, firstPoints, firstMap, firstMapContainer);

                    // boundsUpdate may return null, in which case the camera is left where it is;
                    // the null check avoids passing null to moveCamera.
                    CameraUpdate centerCam = MapHelper.boundsUpdate(firstPoints);
                    if (centerCam != null) {
                        firstMap.moveCamera(centerCam);
                    }

                    // The indicators are hidden through runOnUiThread so this stays correct
                    // whatever thread delivers the callback. Whichever map finishes first hides
                    // both spinners; the overlay is hidden once both maps have loaded.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicators();
                            if (secondChoice != null) {
                                hideOverlay();
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Mirrors firstMapCallback for the second panel and reads slot 2. Together the two callbacks
     * decide when the overlay goes away: whichever loads second finds the other's choice set.
     */
    OnMapReadyCallback secondMapCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            secondMap = googleMap;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            int theme = sp.getInt("theme", 0);

            if (theme != 0) {
                MapStyleOptions mapStyle = MapStyleOptions.loadRawResourceStyle(SaveDoubleSessionActivity.this, R.raw.night_style);
                secondMap.setMapStyle(mapStyle);
            }
            secondMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {

                    secondOtherSession = SessionDatabase.getInstance(SaveDoubleSessionActivity.this).getSession(0);
                    secondSession = SessionDatabase.getInstance(SaveDoubleSessionActivity.this).getSession(2);
                    secondPoints = SessionDatabase.getInstance(SaveDoubleSessionActivity.this).getTrackPoints(2);
                    secondOtherPoints = SessionDatabase.getInstance(SaveDoubleSessionActivity.this).getTrackPoints(2);

                    // secondChoice is assigned before the runOnUiThread block, so the first map's
                    // check sees it once this callback has run.
                    secondChoice = buildTitleChoice(secondSession, secondPoints);
                    applyChoice(secondChoice, secondSession, secondName, secondSportIcon);
                    MapHelper.drawRoute(SaveDoubleSessionActivity.this, secondPoints, secondMap, secondMapContainer);

                    CameraUpdate centerCam = MapHelper.boundsUpdate(secondPoints);
                    if (centerCam != null) {
                        secondMap.moveCamera(centerCam);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicators();
                            // firstChoice set means the first map has already loaded. Only then is
                            // this the second of the two loads, and the overlay is hidden.
                            if (firstChoice != null) {
                                hideOverlay();
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Hides both per-map spinners together. Either map's load callback calls this, so both
     * spinners go away as soon as the first map is ready.
     */
    protected void hideLoadingIndicators() {
        firstLoading.hide();
        firstLoading.setVisibility(View.GONE);
        secondLoading.hide();
        secondLoading.setVisibility(View.GONE);
    }

    /**
     * Back goes through the same confirmation as the cancel button, so leaving this screen never
     * skips the discard prompt.
     */
    @Override
    public void onBackPressed() {
        confirmDiscard();
    }

    @Override
    public void onClick(View view) {
        // Save and save-and-share differ only in the share flag. Tapping a panel's title, icon or
        // alternate icon opens that panel's name dialog.
        if (view.getId() == R.id.save_button) {
            saveSession(false);
        } else if (view.getId() == R.id.save_and_share_button) {
            saveSession(true);
        } else if (view.getId() == R.id.cancel_button) {
            confirmDiscard();
        } else if (view.getId() == R.id.iv_first_session || view.getId() == R.id.iv_first_session_alt || view.getId() == R.id.first_title) {
            editFirstSession();
        } else if (view.getId() == R.id.iv_second_session || view.getId() == R.id.iv_second_session_alt || view.getId() == R.id.second_title) {
            editSecondSession();
        }
    }

    /**
     * Order matters here. initToolbar binds saveButton and cancelButton, which initFirstSession
     * then enables, and applyTheme styles views bound by all three init methods. Spinners are
     * shown last and stay up until a map loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_save_session);
        initToolbar();
        initFirstSession();
        initSecondSession();
        applyTheme();
        showLoadingIndicators();
    }

    protected void showLoadingIndicators() {
        firstLoading.show();
        firstLoading.setVisibility(View.VISIBLE);
        secondLoading.show();
        secondLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the first panel's views and click handlers, sets the placeholder title, and requests
     * the first map asynchronously. It also binds both date views, which applyTheme restyles in
     * the GOLD theme.
     */
    private void initFirstSession() {
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.global_loading_indicator);

        firstMapContainer = (RelativeLayout) findViewById(R.id.first_map_container);
        firstLoading = (AVLoadingIndicatorView) findViewById(R.id.first_loading_indicator);
        firstName = (TextView) findViewById(R.id.first_title);
        firstSportIcon = (ImageView) findViewById(R.id.iv_first_session);
        firstSportIconAlt = (ImageView) findViewById(R.id.iv_first_session_alt);

        saveAndShareButton = (Button) findViewById(R.id.save_and_share_button);

        firstName.setOnClickListener(this);
        firstSportIcon.setOnClickListener(this);
        firstSportIconAlt.setOnClickListener(this);

        saveAndShareButton.setOnClickListener(this);

        // The title shows a dash and no icon until the first map's load callback fills them from
        // the stored session.
        firstName.setText("-");
        firstSportIcon.setImageDrawable(null);
        saveButton.setEnabled(true);
        cancelButton.setEnabled(true);

        firstDate = (TextView) findViewById(R.id.first_date);
        secondDate = (TextView) findViewById(R.id.second_date);

        // A DialogInterface whose dismiss copies firstChoice into firstSession. Its name is taken
        // from the text the label type selects, and its description, sport type, title and icon
        // are updated to match.
        firstDismissListener = new DialogInterface() {
            public void dismiss() {
                switch (firstChoice.getLabelType()) {
                    case MY_NAME:
                        firstSession.setName(firstChoice.getActivityName());
                        break;
                    case DATE_AND_TIME:
                        firstSession.setName(firstChoice.getDateAndTime());
                        break;
                    case LOCATION_NAME:
                        firstSession.setName(firstChoice.getLocationName());
                        break;

                    default:
                        break;
                }

                firstSession.setDescription(firstChoice.getMyName());
                firstSession.setSportType(firstChoice.getFormat().getValue());
                firstName.setText(firstSession.getName());

                switch (firstChoice.getFormat()) {
                    case SKI:
                        firstSportIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_altimeter_icon_blue));
                        break;
                    case SNOWBOARD:
                        firstSportIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_snowboarding_icon_blue));
                        break;
                    case CROSS_COUNTRY:
                        firstSportIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_cross_country_icon_blue));
                        break;
                }
            }

            public void cancel() {

            }
        };

        // If the map fragment is not found, the resulting NullPointerException is caught and
        // printed. The callback then never runs, so firstSession and firstChoice stay null and the
        // spinners and overlay stay up.
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.first_session_map_fr);
            mapFragment.getMapAsync(firstMapCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as initFirstSession for the second panel, minus the shared widgets bound there,
     * and with the map requested from the second map fragment.
     */
    private void initSecondSession() {
        secondMapContainer = (RelativeLayout) findViewById(R.id.second_map_container);
        secondLoading = (AVLoadingIndicatorView) findViewById(R.id.second_loading_indicator);
        secondName = (TextView) findViewById(R.id.second_title);
        secondSportIcon = (ImageView) findViewById(R.id.iv_second_session);
        secondSportIconAlt = (ImageView) findViewById(R.id.iv_second_session_alt);

        secondName.setOnClickListener(this);
        secondSportIcon.setOnClickListener(this);
        secondSportIconAlt.setOnClickListener(this);

        secondName.setText("-");
        secondSportIcon.setImageDrawable(null);
        // Same as firstDismissListener, but reads secondChoice and writes into secondSession,
        // secondName and secondSportIcon.
        secondDismissListener = new DialogInterface() {
            public void dismiss() {
                switch (secondChoice.getLabelType()) {
                    case MY_NAME:
                        secondSession.setName(secondChoice.getActivityName());
                        break;
                    case DATE_AND_TIME:
                        secondSession.setName(secondChoice.getDateAndTime());
                        break;
                    case LOCATION_NAME:
                        secondSession.setName(secondChoice.getLocationName());
                        break;
                    default:
                        break;
                }

                secondSession.setDescription(secondChoice.getMyName());
                secondSession.setSportType(secondChoice.getFormat().getValue());
                secondName.setText(secondSession.getName());

                switch (secondChoice.getFormat()) {
                    case SKI:
                        secondSportIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_altimeter_icon_blue));
                        break;
                    case SNOWBOARD:
                        secondSportIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_snowboarding_icon_blue));
                        break;
                    case CROSS_COUNTRY:
                        secondSportIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_cross_country_icon_blue));
                        break;
                }
            }

            public void cancel() {


            }
        };

        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.second_session_map_fr);
            mapFragment.getMapAsync(secondMapCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the toolbar, root layout, buttons, overlay and divider. Back navigation goes through
     * onBackPressed, and so through the discard prompt. The overlay is shown at full alpha from
     * the start so the screen stays covered until both maps have loaded.
     */
    private void initToolbar() {
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Once the toolbar is the support action bar, the title set through getSupportActionBar
        // below is the one left showing.
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.compare_results_title));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SaveDoubleSessionActivity.this.onBackPressed();
            }
        });

        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.global_loading_indicator);
        saveButton = (Button) findViewById(R.id.save_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);

        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.add_session));
        }

        progressOverlay = findViewById(R.id.progress_overlay);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.global_loading_indicator);
        progressOverlay.setVisibility(View.VISIBLE);
        progressOverlay.setAlpha(1.0f);
        loadingIndicator.setVisibility(View.VISIBLE);


        sessionController = new UnitFormatter(this);

        divider = findViewById(R.id.divider);
    }

    /**
     * Asks before leaving without saving. BLACK uses PurityThemeDark, GOLD uses PurityThemeGold,
     * and every other theme, including NORMAL and DARK, uses PurityTheme.
     */
    private void confirmDiscard() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        ThemeMode currentTheme = ThemeMode.fromValue(sharedPrefs.getInt("theme", 0));

        int theme;
        if (currentTheme == ThemeMode.BLACK) {
            theme = R.style.PurityThemeDark;
        } else if (currentTheme == ThemeMode.GOLD) {
            theme = R.style.PurityThemeGold;
        } else {
            theme = R.style.PurityTheme;
        }

        // The cancel button has no listener, so it only closes the dialog. Yes finishes the
        // activity without saving anything.
        new AlertDialog.Builder(this, theme)
                .setMessage(getString(R.string.confirm_discard)).setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    /**
     * Shows a label in one panel and writes it into that panel's session. The icon and sport type
     * change only for SKI, SNOWBOARD and CROSS_COUNTRY; any other format leaves both as they were.
     */
    private void applyChoice(ActivityLabel currentChoice, Session currentSession, TextView nameFirstSession, ImageView sportIconFirstSession) {
        switch (currentChoice.getFormat()) {
            case SKI:
                sportIconFirstSession.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_altimeter_icon_blue));
                currentSession.setSportType(currentChoice.getFormat().getValue());
                break;
            case SNOWBOARD:
                sportIconFirstSession.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_snowboarding_icon_blue));
                currentSession.setSportType(currentChoice.getFormat().getValue());
                break;
            case CROSS_COUNTRY:
                sportIconFirstSession.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_cross_country_icon_blue));
                currentSession.setSportType(currentChoice.getFormat().getValue());
                break;
        }

        // Picks the title text by label type. A label type matching none of these cases leaves the
        // previous text, such as the initial dash, in place.
        switch (currentChoice.getLabelType()) {
            case MY_NAME:
                nameFirstSession.setText(currentChoice.getActivityName());
                break;
            case DATE_AND_TIME:
                nameFirstSession.setText(currentChoice.getDateAndTime());
                break;
            case LOCATION_NAME:
                nameFirstSession.setText(currentChoice.getLocationName());
                break;
        }

        // The session name is read back from the TextView so the stored name always equals what
        // the panel displays.
        currentSession.setName(nameFirstSession.getText().toString());

        currentSession.setDescription(currentChoice.getMyName());
    }

    /**
     * Opens NameDialog on the current first label. Only OK replaces firstChoice and reapplies it;
     * closing the dialog any other way leaves both the label and the session unchanged.
     */
    public void editFirstSession() {
        final NameDialog nameDialog = new NameDialog(SaveDoubleSessionActivity.this, firstChoice);

        nameDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                firstChoice = nameDialog.getLabel();
                applyChoice(firstChoice, firstSession, firstName, firstSportIcon);
            }
        });
        nameDialog.show();

    }

    /**
     * Same as editFirstSession for the second panel: OK replaces secondChoice and applies it to
     * secondSession, secondName and secondSportIcon.
     */
    public void editSecondSession() {
        final NameDialog nameDialog = new NameDialog(SaveDoubleSessionActivity.this, secondChoice);

        nameDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                secondChoice = nameDialog.getLabel();
                applyChoice(secondChoice, secondSession, secondName, secondSportIcon);
            }
        });
        nameDialog.show();
    }
}
