/*
 * Lets the user either trim a recorded session to a sub-range (cut) or split it into two sessions
 * (divide), using handles on an elevation chart while the map mirrors the selection. onCreate
 * builds the views, applies theme colors and requests the map. Once the map has loaded,
 * LoadSessionTask reads the track points and session in the background, builds one chart stat per
 * point, then on the UI thread draws polylines, markers and the title. Chart callbacks move the
 * markers and, in cut mode, redraw the selected segment. Confirm writes the original and derived
 * sessions and points into a cleared SessionDatabase, opens a save screen and finishes.
 */
package com.dranotia.skitracker.activities;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.base.BaseActivity;

import app.altimeter.MapHelper;
import app.altimeter.SessionCalculator;
import app.altimeter.SessionDatabase;
import app.altimeter.ViewStyler;
import app.db.SkiDatabase;
import app.dialogs.NameDialog;
import app.model.ActivityLabel;
import app.model.ActivityStats;
import app.model.MapRoute;
import app.model.Session;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.views.ExaV2ChartView;
import com.dranotia.skitracker.views.SessionCutControl;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.wang.avi.AVLoadingIndicatorView;

import app.types.SportType;
import app.theme.ThemeMode;

import app.core.GeoCoordinate;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class SessionCutActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener, SessionCutControl.SessionCutListener {

    /**
     * Full track in trackColor, 12 px wide; visible only in cut mode.
     */
    private Polyline trackLine;
    private RelativeLayout chartContainer;
    private AVLoadingIndicatorView loadingIndicator;
    private Session session;
    private Toolbar toolbar;
    private RelativeLayout contentLayout;

    private SessionCutControl cutControl;

    private GoogleMap map;

    private Marker startMarker;
    private Marker endMarker;

    /**
     * Both hold only the selected start..end range: firstPartLine is the 8 px line, secondPartLine
     * the 12 px outline beneath it. Created on the first drawCutLines call and afterwards only
     * given new points.
     */
    private Polyline firstPartLine;
    private Polyline secondPartLine;
    /**
     * Whole-track outline and line shown in divide mode; hidden in cut mode.
     */
    private Polyline outlineLine;
    private Polyline divideLine;

    /**
     * MapRoute points in ascending order as read by getMapRoutesAscending. Assigned on the
     * loader's background thread; null until then.
     */
    private ArrayList trackPoints;

    /**
     * Inclusive bounds of the cut selection. Updated only in cut mode and reset to the whole track
     * when cut mode is chosen again.
     */
    private int startIndex;
    private int endIndex;

    /**
     * Null until loadSessionInfo runs after loading; the title, naming and sport icon code all
     * read it.
     */
    private ActivityLabel sessionLabel;
    private NameDialog nameDialog;

    private boolean nameChanged;

    private Button cutModeButton;
    private Button divideModeButton;

    private TextView titleText;
    private ImageView sportIcon;
    private RelativeLayout renameButton;
    private ImageView sessionIcon;

    private Button confirmButton;

    /**
     * One ActivityStats per track point with the same indexes, so a chart position is also an
     * index into trackPoints.
     */
    private LinkedList chartPoints;

    private View overlayView;
    private AVLoadingIndicatorView overlayLoader;

    /**
     * Starts as CUT; the mode buttons switch it, and confirm and the chart callbacks branch on it.
     */
    private SessionCalculator.SplitMode cutType;

    /**
     * Returned by the loader and passed to setResult; any other result makes finishLoad close the
     * activity.
     */
    private static final Integer RESULT_SUCCESS = 0;

    /**
     * These colors and drawables are filled by applyTheme and read later when polylines are drawn
     * and the mode buttons are restyled.
     */
    private int trackColor;
    private int primaryLineColor;
    private int secondaryLineColor;

    private int accentColor;
    private int textColor;

    private Drawable confirmBackground;
    private Drawable cutSelectedBackground;
    private Drawable cutUnselectedBackground;
    private Drawable divideSelectedBackground;
    private Drawable divideUnselectedBackground;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_cut_layout);

        initViews();
    }

    /**
     * Order matters: views are found before applyTheme styles them, and applyTheme runs before the
     * map is requested, so the polyline colors are set before any track is drawn.
     */
    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.cut));
        }

        chartContainer = (RelativeLayout) findViewById(R.id.chartContainer);

        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.loadingIndicator);

        overlayView = findViewById(R.id.overlayView);
        overlayLoader = (AVLoadingIndicatorView) findViewById(R.id.overlayLoader);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.cut));

        confirmButton = (Button) findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(this);

        cutModeButton = (Button) findViewById(R.id.cutModeButton);
        divideModeButton = (Button) findViewById(R.id.divideModeButton);

        cutModeButton.setOnClickListener(this);
        divideModeButton.setOnClickListener(this);

        // The chart starts with elevation against distance; this activity receives its start and
        // end handle callbacks.
        cutControl = (SessionCutControl) findViewById(R.id.cutControl);
        cutControl.setChartMode(ExaV2ChartView.ChartMode.ELEVATION);
        cutControl.setRangeMode(ExaV2ChartView.RangeMode.DISTANCE);
        cutControl.setVisibility(View.VISIBLE);
        cutControl.setListener(this);

        // The overlay fully covers the content until the load finishes and hideOverlay fades it
        // out.
        overlayView.setVisibility(View.VISIBLE);
        overlayView.setAlpha(1);
        overlayLoader.setVisibility(View.VISIBLE);

        titleText = (TextView) findViewById(R.id.titleText);
        sportIcon = (ImageView) findViewById(R.id.sportIcon);
        sessionIcon = (ImageView) findViewById(R.id.sessionIcon);

        titleText.setOnClickListener(this);
        sportIcon.setOnClickListener(this);
        sessionIcon.setOnClickListener(this);

        // Inflated without a parent; onMapReady attaches it next to a view inside the map
        // fragment.
        renameButton = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.rename_icon_layout, null, false);

        showProgress();

        nameChanged = false;

        cutType = SessionCalculator.SplitMode.CUT;

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        applyTheme();

        // If the map fragment cannot be found, the stack trace is printed and the map is never
        // requested, so the session never loads either.
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts each MapRoute to a GeoCoordinate and then to LatLng. Null or empty input, or no
     * map, draws nothing and leaves trackLine null.
     */
    public void drawTrack(Context context, ArrayList trackRoute, GoogleMap map) {
        if (trackRoute != null && trackRoute.size() != 0 && map != null) {
            ArrayList track = new ArrayList();

            for (MapRoute pt : (ArrayList<MapRoute>) trackRoute) {
                GeoCoordinate coordinate = new GeoCoordinate(pt.getLatitude(), pt.getLongitude());
                track.add(coordinate);
            }

            PolylineOptions rectLine = new PolylineOptions();
            rectLine.addAll(MapHelper.toLatLngs(track));
            rectLine.width(12).color(trackColor);

            trackLine = map.addPolyline(rectLine);
        }
    }

    /**
     * Draws the whole track twice: a 12 px outline and an 8 px line with the same points, so the
     * wider one shows as a border. The camera is fitted to the given parent view's size.
     */
    public void drawOverview(Context context, ArrayList trackRoute, GoogleMap map, View parent) {
        if (trackRoute != null && trackRoute.size() != 0 && map != null) {
            ArrayList track = new ArrayList();

            for (MapRoute pt : (ArrayList<MapRoute>) trackRoute) {
                GeoCoordinate coordinate = new GeoCoordinate(pt.getLatitude(), pt.getLongitude());
                track.add(coordinate);
            }

            PolylineOptions primaryLine = new PolylineOptions();
            primaryLine.addAll(MapHelper.toLatLngs(track));
            primaryLine.width(8);

            PolylineOptions secondaryLine = new PolylineOptions();
            secondaryLine.addAll(MapHelper.toLatLngs(track));
            secondaryLine.width(12);

            primaryLine.color(primaryLineColor);
            secondaryLine.color(secondaryLineColor);

            outlineLine = map.addPolyline(secondaryLine);
            divideLine = map.addPolyline(primaryLine);

            GoogleMapOptions options = new GoogleMapOptions();
            CameraPosition cameraPos = MapHelper.cameraPositionFor(trackRoute, parent.getWidth(), parent.getHeight());

            // The options object built here is never applied to the map; the camera moves only
            // when there is a position.
            if(cameraPos != null) {
                options.camera(cameraPos);
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
            }
        }
    }

    /**
     * Keeps only the points with start <= i <= end. For example, 10 points with start 2 and end 5
     * give 4 points. On later calls the existing polylines just get new points, so their widths
     * and colors stay as first created.
     */
    public void drawCutLines(Context context, ArrayList trackRoute, GoogleMap map, int start, int end) {
        if (trackRoute != null && trackRoute.size() != 0 && map != null) {
            ArrayList track = new ArrayList();

            for (int i = 0; i < trackRoute.size(); i++) {
                if (i >= start && i <= end) {
                    GeoCoordinate coordinate = new GeoCoordinate(((MapRoute) trackRoute.get(i)).getLatitude(), ((MapRoute) trackRoute.get(i)).getLongitude());
                    track.add(coordinate);
                }
            }

            PolylineOptions primaryLine = new PolylineOptions();
            primaryLine.addAll(MapHelper.toLatLngs(track));
            primaryLine.width(8);

            PolylineOptions secondaryLine = new PolylineOptions();
            secondaryLine.addAll(MapHelper.toLatLngs(track));
            secondaryLine.width(12);

            primaryLine.color(primaryLineColor);
            secondaryLine.color(secondaryLineColor);

            if (secondPartLine == null) {
                secondPartLine = map.addPolyline(secondaryLine);
            } else {
                secondPartLine.setPoints(MapHelper.toLatLngs(track));
            }

            if (firstPartLine == null) {
                firstPartLine = map.addPolyline(primaryLine);
            } else {
                firstPartLine.setPoints(MapHelper.toLatLngs(track));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Confirm acts on the current mode: cut saves one trimmed session, divide saves two.
        if (view.getId() == R.id.confirmButton) {
            if(cutType == SessionCalculator.SplitMode.CUT) {
                cutSession();
            } else if(cutType == SessionCalculator.SplitMode.DIVIDE){
                divideSession();
            }
        } else if (view.getId() == R.id.map_place_holder) {//route holder
            // Fits the camera to the bounds of the whole track; a null update leaves the camera
            // unchanged.
            CameraUpdate routeUpd = MapHelper.boundsUpdate(trackPoints);

            if (routeUpd != null) {
                map.animateCamera(routeUpd);
            }
        } else if (view.getId() == R.id.cutModeButton) {
            // Switching back to cut resets the selection to the whole track and relies on the
            // polylines the loader created. The date label goes back to the first point.
            if(cutType != SessionCalculator.SplitMode.CUT) {
                cutType = SessionCalculator.SplitMode.CUT;
                cutControl.setSessionCutType(cutType);
                cutModeButton.setBackground(cutSelectedBackground);
                cutModeButton.setTextColor(textColor);
                divideModeButton.setBackground(divideUnselectedBackground);
                divideModeButton.setTextColor(accentColor);
                secondPartLine.setVisible(true);
                firstPartLine.setVisible(true);
                trackLine.setVisible(true);
                outlineLine.setVisible(false);
                divideLine.setVisible(false);
                startIndex = 0;
                endIndex = trackPoints.size() - 1;
                drawCutLines(this, trackPoints, map, startIndex, endIndex);
                updateDateLabel(0);
            }
        } else if (view.getId() == R.id.divideModeButton) {
            // Divide mode hides every cut-mode line and shows the whole-track pair, then refits
            // the camera to the full track.
            if(cutType != SessionCalculator.SplitMode.DIVIDE) {
                cutType = SessionCalculator.SplitMode.DIVIDE;
                cutControl.setSessionCutType(cutType);
                divideModeButton.setBackground(divideSelectedBackground);
                divideModeButton.setTextColor(textColor);
                cutModeButton.setBackground(cutUnselectedBackground);
                cutModeButton.setTextColor(accentColor);
                secondPartLine.setVisible(false);
                firstPartLine.setVisible(false);
                trackLine.setVisible(false);

                if(outlineLine!= null) {
                    outlineLine.setVisible(true);
                }
                if(divideLine != null) {
                    divideLine.setVisible(true);
                }

                CameraUpdate update = MapHelper.boundsUpdate(trackPoints);
                if (update != null) {
                    map.moveCamera(update);
                }
                updateDateLabel(0);
            }
        } else if(view.getId() == R.id.sportIcon
                || view.getId() == R.id.sessionIcon
                || view.getId() == R.id.titleText) {
            showNameDialog();
        }
    }

    /**
     * Handle positions come from the chart control; a handle that was never moved falls back to
     * the track's first or last index. Equal indices are rejected because they would leave a
     * single point.
     */
    private void cutSession() {
        if(cutControl != null && trackPoints != null) {
            int startIndex = 0;
            int endIndex = trackPoints.size() - 1;

            if(cutControl.getLastStartPos() != null) {
                startIndex = cutControl.getLastStartPos().position;
            }

            if(cutControl.getLastFinishPos() != null) {
                endIndex = cutControl.getLastFinishPos().position;
            }

            if(startIndex == endIndex) {
                showCutError();
                return;
            }

            // Copies the inclusive range. For example, 10 points with start 3 and end 7 save 5
            // points, indexes 3 through 7.
            ArrayList toSave = new ArrayList();

            for(int i = 0; i < trackPoints.size(); i++) {
                if(i >= startIndex && i <= endIndex) {
                    toSave.add(trackPoints.get(i));
                }
            }

            Intent intent = new Intent(this, SaveSessionActivity.class);

            Session sessionToSave = new Session(session);

            // In date-and-time naming the new session is named after its first kept point's
            // timestamp; otherwise it takes the title shown on screen.
            if(sessionLabel.getLabelType() == ActivityLabel.LabelType.DATE_AND_TIME) {
                sessionToSave.setName(formatDateTime(((MapRoute)toSave.get(0)).getTimestamp()));
            } else {
                sessionToSave.setName(titleText.getText().toString());
            }

            // Stats are rebuilt from the kept points only when the range is narrower than the
            // whole track; otherwise the copied session keeps the original values.
            if(startIndex != 0 || endIndex != trackPoints.size() - 1) {
                sessionToSave = SessionCalculator.buildSession(this, sessionToSave, toSave).session;
            }

            // The database is cleared and then filled with the original session and points before
            // the trimmed ones, plus the chosen bounds and naming mode, for the save screen to
            // read.
            SessionDatabase db = SessionDatabase.getInstance(this);
            db.clear();
            db.addSession(session);
            db.addSession(sessionToSave);
            db.addTrackPoints(trackPoints);
            db.addTrackPoints(toSave);
            db.setStartIndex(startIndex);
            db.setEndIndex(endIndex);
            db.setUseDateName(sessionLabel.getLabelType() == ActivityLabel.LabelType.DATE_AND_TIME);

            // Finishing removes this screen, so going back from the save screen does not return
            // here.
            startActivity(intent);
            finish();
        }
    }

    private void showCutError() {
        Toast toast = Toast.makeText(this, getString(R.string.cut_error), Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * The divide point is the chart's start handle. Without one, divide mode uses the middle
     * index; for example, 10 points give 10 / 2 = 5.
     */
    private void divideSession() {
        int divPoint = 0;

        if(cutControl.getLastStartPos() != null) {
            divPoint = cutControl.getLastStartPos().position;
        } else if(cutType == SessionCalculator.SplitMode.DIVIDE) {
            divPoint = trackPoints.size() / 2;
        }

        // Dividing at the first or last index would leave one part with a single point or none, so
        // both ends are rejected. Example: with 10 points, only 1 through 8 are accepted.
        if(divPoint == 0 || divPoint == trackPoints.size() - 1) {
            showDivideError();
            return;
        }

        ArrayList first = new ArrayList();
        ArrayList second = new ArrayList();

        // The point at divPoint ends the first part, as SessionCalculator.divideSession saves it.
        // Example: 10 points split at 4 give first = 0..4 (5 points) and second = 5..9 (5 points).
        for (int i = 0; i < trackPoints.size(); i++) {
            if (i < divPoint) {
                first.add(trackPoints.get(i));
            } else if(i == divPoint) {
                first.add(trackPoints.get(i));
            } else {
                second.add(trackPoints.get(i));
            }
        }

        Intent intent = new Intent(this, SaveDoubleSessionActivity.class);

        Session firstSession = new Session(session);
        Session secondSession = new Session(session);

        // With date naming each part is named after its own first point's time; otherwise both
        // take the shown title with " 1" and " 2" appended.
        if (sessionLabel.getLabelType() == ActivityLabel.LabelType.DATE_AND_TIME) {
            if (first.size() > 0) {
                firstSession.setName(formatDateTime(((MapRoute) first.get(0)).getTimestamp()));
            } else {
                firstSession.setName(titleText.getText().toString() + " 1");
            }

            if (second.size() > 0) {
                secondSession.setName(formatDateTime(((MapRoute) second.get(0)).getTimestamp()));
            } else {
                secondSession.setName(titleText.getText().toString() + " 2");
            }
        } else {
            firstSession.setName(titleText.getText().toString() + " 1");
            secondSession.setName(titleText.getText().toString() + " 2");
        }

        // Each part gets its stats recomputed from its own points before saving.
        firstSession = SessionCalculator.buildSession(this, firstSession, first).session;

        secondSession = SessionCalculator.buildSession(this, secondSession, second).session;

        // Stores the original and both parts in that order, together with their point lists, and
        // saves the divide point as the start index.
        SessionDatabase db = SessionDatabase.getInstance(this);
        db.clear();
        db.addSession(session);
        db.addSession(firstSession);
        db.addSession(secondSession);
        db.addTrackPoints(trackPoints);
        db.addTrackPoints(first);
        db.addTrackPoints(second);
        db.setUseDateName(sessionLabel.getLabelType() == ActivityLabel.LabelType.DATE_AND_TIME);
        db.setStartIndex(divPoint);

        startActivity(intent);
        finish();
    }

    private void showDivideError() {
        Toast toast = Toast.makeText(this, getString(R.string.divide_error), Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Reads the session off the UI thread; all map drawing is posted back to the UI thread.
     */
    private class LoadSessionTask extends AsyncTask<Long, Void, Integer> {
        @Override
        protected Integer doInBackground(Long... params) {
            return loadSession(params);
        }

        /**
         * Returns RESULT_SUCCESS also when the id is not positive; nothing is then read and
         * trackPoints stays null. A session with no points returns -1, which finishLoad turns into
         * finishing the activity.
         */
        protected Integer loadSession(Long... sessions) {
            long sessionId = sessions[0];

            if (sessionId > 0) {

                //read the track points
                SkiDatabase db = SkiDatabase.getInstance(SessionCutActivity.this);
                trackPoints = db.getMapRoutesAscending(sessionId);
                session = db.getSession(sessionId);

                if (trackPoints != null && trackPoints.size() > 0) {
                    // Runs on the background thread; buildChartPoints posts its own chart update
                    // to the UI thread.
                    buildChartPoints();

                    // Map objects must be changed on the UI thread. All three draw calls create
                    // their polylines before the visibility lines below touch them, and cut mode
                    // starts visible.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startIndex = 0;
                            endIndex = trackPoints.size() - 1;
                            drawTrack(SessionCutActivity.this, trackPoints, map);
                            drawCutLines(SessionCutActivity.this, trackPoints, map, startIndex, endIndex);
                            drawOverview(SessionCutActivity.this, trackPoints, map, chartContainer);

                            secondPartLine.setVisible(true);
                            firstPartLine.setVisible(true);
                            trackLine.setVisible(true);
                            outlineLine.setVisible(false);
                            divideLine.setVisible(false);

                            CameraUpdate update = MapHelper.boundsUpdate(trackPoints);
                            if (update != null) {
                                map.moveCamera(update);
                            }

                            // Markers go on the first and last points; loadSessionInfo must run
                            // before updateSportIcon because it creates the sessionLabel that
                            // updateSportIcon reads.
                            placeEndMarkers();

                            loadSessionInfo(session);
                            updateSportIcon();
                        }
                    });
                } else {
                    return -1;
                }
            }

            return RESULT_SUCCESS;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
        }

        /**
         * Called from onPostExecute on the UI thread. It records the result for the caller, fades
         * the overlay, and closes the activity on any failure code.
         */
        protected void finishLoad(Integer result) {
            hideProgress();
            super.onPostExecute(result);
            setResult(result);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideOverlay();
                }
            });

            if (result != RESULT_SUCCESS) {
                finish();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            finishLoad(result);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // A missing extra yields -1, which loadSession treats as nothing to load.
                long sessionId = getIntent().getLongExtra("session_id", -1);

                LoadSessionTask task = new LoadSessionTask();
                task.execute(sessionId);
            }
        });

        //show zoom
        map.getUiSettings().setZoomControlsEnabled(true);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Any nonzero stored theme index switches the map to the night style.
        int theme = preferences.getInt("theme", 0);

        if (theme != 0) {
            MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(this, R.raw.night_style);
            map.setMapStyle(style);
        }

        // Moves the map fragment's view with id 1 to the bottom of its parent with standard
        // margins, then adds renameButton as a 39 dp square above it, aligned to its left and
        // right edges. Any failure is printed and leaves the default layout.
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            View googlePlaceHolder = mapFragment.getView().findViewById(Integer.parseInt("1"));
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) googlePlaceHolder.getLayoutParams();
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

            rlParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.standard_margin), (int) getResources().getDimension(R.dimen.standard_margin));

            googlePlaceHolder.setLayoutParams(rlParams);

            int widthDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, getResources().getDisplayMetrics());
            int heightDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, getResources().getDisplayMetrics());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthDp, heightDp);
            ((ViewGroup) googlePlaceHolder.getParent()).addView(renameButton, params);
            renameButton.setOnClickListener(this);
            renameButton.setVisibility(View.VISIBLE);
            // These are the params just passed to addView; they are adjusted and set again so the
            // relative rules apply.
            RelativeLayout.LayoutParams copyParams = (RelativeLayout.LayoutParams) renameButton.getLayoutParams();
            copyParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, getResources().getDisplayMetrics());
            copyParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, getResources().getDisplayMetrics());
            copyParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            copyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

            copyParams.addRule(RelativeLayout.ABOVE, Integer.parseInt("1"));
            copyParams.addRule(RelativeLayout.ALIGN_LEFT, Integer.parseInt("1"));
            copyParams.addRule(RelativeLayout.ALIGN_RIGHT, Integer.parseInt("1"));
            copyParams.setMargins((int) getResources().getDimension(R.dimen.track_tool_margin), 0, (int) getResources().getDimension(R.dimen.track_tool_margin), (int) getResources().getDimension(R.dimen.standard_margin));

            renameButton.setLayoutParams(copyParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The start marker follows the handle in both modes, since in divide mode the start handle is
     * the divide point. Only in cut mode is the start index stored, the date label updated and the
     * segment redrawn. Positions past the end, and tracks with fewer than 2 points, are ignored.
     */
    @Override
    public void onStartChanged(int position, ActivityStats stat) {
        if (trackPoints != null && trackPoints.size() > 1) {
            if (position < trackPoints.size()) {
                GeoCoordinate start = new GeoCoordinate(((MapRoute) trackPoints.get(position)).getLatitude(), ((MapRoute) trackPoints.get(position)).getLongitude());
                placeStartMarker(start);
                if(cutType == SessionCalculator.SplitMode.CUT) {
                    startIndex = position;
                    updateDateLabel(position);
                    drawCutLines(SessionCutActivity.this, trackPoints, map, position, endIndex);
                }
            }
        }
    }

    /**
     * Creates the marker once, centered on the point, and afterwards only moves it.
     */
    private void placeStartMarker(GeoCoordinate position) {
        Marker old = startMarker;

        if (old == null) {
            MarkerOptions options = new MarkerOptions()
                    .position(MapHelper.toLatLng(position))
                    .flat(true)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_start_icon));

            startMarker = map.addMarker(options);
        } else {
            old.setPosition(MapHelper.toLatLng(position));
        }
    }

    @Override
    public void onEndChanged(int position, ActivityStats stat) {
        if (trackPoints != null && trackPoints.size() > 1) {
            if (position < trackPoints.size()) {
                GeoCoordinate finish = new GeoCoordinate(((MapRoute) trackPoints.get(position)).getLatitude(), ((MapRoute) trackPoints.get(position)).getLongitude());
                placeEndMarker(finish);
                if(cutType == SessionCalculator.SplitMode.CUT) {
                    endIndex = position;
                    drawCutLines(SessionCutActivity.this, trackPoints, map, startIndex, endIndex);
                }
            }
        }
    }

    /**
     * The end marker is only created in cut mode; once it exists, it is hidden in divide mode and
     * moved only in cut mode. The 0.1, 0.8 anchor puts the map point near the icon's lower left.
     */
    private void placeEndMarker(GeoCoordinate position) {
        Marker old = endMarker;

        if (old == null) {
            MarkerOptions options = new MarkerOptions()
                    .position(MapHelper.toLatLng(position))
                    .flat(true)
                    .anchor(0.1f, 0.8f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_stop_icon));

            if(endMarker != null) {
                endMarker.setVisible(cutType == SessionCalculator.SplitMode.CUT);
            }

            if(cutType == SessionCalculator.SplitMode.CUT) {
                endMarker = map.addMarker(options);
            }
        } else {
            endMarker.setVisible(cutType == SessionCalculator.SplitMode.CUT);

            if(cutType == SessionCalculator.SplitMode.CUT) {
                endMarker.setPosition(MapHelper.toLatLng(position));
            }
        }
    }

    /**
     * Puts the markers on the first and last track points; needs at least 2 points.
     */
    private void placeEndMarkers() {
        if (trackPoints != null && trackPoints.size() > 1) {
            GeoCoordinate start = new GeoCoordinate(((MapRoute) trackPoints.get(0)).getLatitude(), ((MapRoute) trackPoints.get(0)).getLongitude());
            placeStartMarker(start);
            GeoCoordinate finish = new GeoCoordinate(((MapRoute) trackPoints.get(trackPoints.size() - 1)).getLatitude(), ((MapRoute) trackPoints.get(trackPoints.size() - 1)).getLongitude());
            placeEndMarker(finish);
        }
    }

    protected void hideProgress() {
        loadingIndicator.hide();
        loadingIndicator.setVisibility(View.GONE);
    }

    protected void showProgress() {

        loadingIndicator.show();
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * On OK the dialog's label replaces sessionLabel and the title and sport icon are refreshed
     * from it.
     */
    public void showNameDialog() {
        nameDialog = new NameDialog(this, sessionLabel);
        nameDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sessionLabel = nameDialog.getLabel();
                updateTitle();
                nameChanged = true;
            }
        });

        nameDialog.show();
    }

    /**
     * The title text follows the label type, then is copied into the session name; an unknown type
     * keeps the current title.
     */
    private void updateTitle() {
        updateSportIcon();

        switch (sessionLabel.getLabelType()) {
            case MY_NAME:
                titleText.setText(sessionLabel.getActivityName());

                break;
            case LOCATION_NAME:
                titleText.setText(sessionLabel.getLocationName());

                break;
            case DATE_AND_TIME:
                titleText.setText(sessionLabel.getDateAndTime());

                break;
            default:
                break;
        }

        session.setName(titleText.getText().toString());
    }

    /**
     * Sets both the icon and the session's sport type from the label's format; any other format
     * changes neither.
     */
    private void updateSportIcon() {
        switch (sessionLabel.getFormat()) {
            case SKI:
                sportIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_alpine));
                session.setSportType(sessionLabel.getFormat().getValue());
                break;
            case CROSS_COUNTRY:
                sportIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_nordic));
                session.setSportType(sessionLabel.getFormat().getValue());
                break;
            case SNOWBOARD:
                sportIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_snow));
                session.setSportType(sessionLabel.getFormat().getValue());
                break;
            default:
                break;
        }
    }

    /**
     * First pass finds the index of the highest average speed. With strict >, the first of equal
     * peaks wins, and index stays 0 if no speed exceeds 0. Second pass builds cumulative distance;
     * for example, legs of 40 and 60 give 0, 40 and 100. Speed is the point's max speed when it
     * has a max-speed time; otherwise it is the average speed clamped at 0, with the session's max
     * speed at the peak index. Altitudes below 0 become 0. Any exception is printed and leaves the
     * chart unchanged.
     */
    private void buildChartPoints() {
        try {
            if (trackPoints != null && !trackPoints.isEmpty()) {
                chartPoints = new LinkedList();

                float distance = 0;
                float avgSpeed = 0;
                float maxSpeed = 0;
                int index = 0;

                for (int i = 0; i < trackPoints.size(); i++) {
                    MapRoute point = (MapRoute) trackPoints.get(i);

                    if(point.getAverageSpeed() > maxSpeed) {
                        maxSpeed = point.getAverageSpeed();
                        index = i;
                    }
                }

                for (int i = 0; i < trackPoints.size(); i++) {
                    MapRoute point = (MapRoute) trackPoints.get(i);

                    if (i > 0) {
                        MapRoute prevPoint = (MapRoute) trackPoints.get(i - 1);
                        distance += MapHelper.distanceBetween(prevPoint.getLatitude(), prevPoint.getLongitude(), point.getLatitude(), point.getLongitude());
                    }

                    if (point.getMaxSpeedTime() == 0) {
                        avgSpeed = (point.getAverageSpeed() < 0 ? 0 : point.getAverageSpeed());

                        if (index == i) {
                            if (session != null) {
                                avgSpeed = (session.getMaxSpeed());
                            }
                        }
                    } else {
                        avgSpeed = (point.getMaxSpeed() < 0 ? 0 : point.getMaxSpeed());
                    }

                    // timeSpent is the time since the previous stat, for example 1500 - 1000 = 500.
                    long timeSpent = 0;

                    if (chartPoints.size() > 0) {
                        timeSpent = point.getTimestamp() - ((ActivityStats) chartPoints.getLast()).getStartTime();
                    }

                    ActivityStats stat = new ActivityStats((float) point.getAltitude() < 0 ? 0 : (float) point.getAltitude(), distance, avgSpeed, new GeoCoordinate(point.getLatitude(), point.getLongitude()), point.getTimestamp(), 0, timeSpent);
                    chartPoints.addLast(stat);
                }

                refreshChart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the UI thread because buildChartPoints runs on the loader thread. An empty stat
     * list resets the chart instead.
     */
    private void refreshChart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chartPoints != null && chartPoints.size() > 0) {
                    cutControl.setElevationValues(chartPoints);
                    cutControl.setSessionCutType(cutType);
                    cutControl.invalidate();
                } else {
                    cutControl.reset();
                }
            }
        });
    }

    /**
     * Medium date and medium time in the default locale, joined by a space.
     */
    private String formatDateTime(long time) {
        Date date = new Date(time);

        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + " " + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * Always stores the point's date and time in the label, but shows it in the title only in
     * date-and-time naming. pointIndex must be a valid index into trackPoints.
     */
    private void updateDateLabel(int pointIndex) {
        if(sessionLabel != null) {
            if (trackPoints != null && trackPoints.get(pointIndex) != null) {
                Date date = new Date(((MapRoute) trackPoints.get(pointIndex)).getTimestamp());
                String dateStr = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
                String timeStr = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date);

                sessionLabel.setDateAndTime(dateStr + " " + timeStr);

                if (sessionLabel.getLabelType() == ActivityLabel.LabelType.DATE_AND_TIME) {
                    titleText.setText(dateStr + " " + timeStr);
                }
            }
        }
    }

    /**
     * Fades the overlay over 200 ms and then sets it to GONE, since a view at alpha 0 still takes
     * touches.
     */
    private void hideOverlay() {
        overlayLoader.hide();
        overlayLoader.setVisibility(View.GONE);
        overlayView.animate().setDuration(200).alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                overlayView.setVisibility(View.GONE);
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
     * The date shown on the label is the time of the first track point. The sport type comes
     * from an ordinal index, so an out-of-range index throws.
     */
    private void loadSessionInfo(Session session) {
        //create label
        String sessionName = session.getName();
        Date sessionDate = new Date(((MapRoute) trackPoints.get(0)).getTimestamp());
        String sessionDateStr = DateFormat.getDateInstance(DateFormat.MEDIUM).format(sessionDate) + " " + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(sessionDate);
        String sessionLocation = session.getDescription();
        // The label starts as MY_NAME, so the title shows the stored name until the user picks
        // another label type.
        sessionLabel = new ActivityLabel(sessionName, sessionDateStr, "", sessionLocation, ActivityLabel.LabelType.MY_NAME, SportType.values()[(session.getSportType())]);
        titleText.setText(session.getName());
    }

    /**
     * Picks colors and drawables for the stored theme index. The lines after the switch give the
     * mode buttons the cut-selected look, matching cutType's initial CUT.
     */
    private void applyTheme() {
        SharedPreferences shPr = PreferenceManager.getDefaultSharedPreferences(this);
        ThemeMode mode = ThemeMode.fromIndex(shPr.getInt("theme", 0));

        switch (mode) {
            case NORMAL:
                accentColor = ContextCompat.getColor(this, R.color.accent_color_light);
                textColor = ContextCompat.getColor(this, R.color.simple_white);
                confirmBackground = ContextCompat.getDrawable(this, R.drawable.blue_action_button_100sdp);
                cutSelectedBackground = ContextCompat.getDrawable(this, R.drawable.cut_button_selected);
                cutUnselectedBackground = ContextCompat.getDrawable(this, R.drawable.cut_button_unselected);
                divideSelectedBackground = ContextCompat.getDrawable(this, R.drawable.divide_button_selected);
                divideUnselectedBackground = ContextCompat.getDrawable(this, R.drawable.divide_button_unselected);

                primaryLineColor = ContextCompat.getColor(this, R.color.line_color);
                secondaryLineColor = ContextCompat.getColor(this, R.color.line_color_outline_default);
                trackColor = ContextCompat.getColor(this, R.color.line_color_cut);

                // The light theme colors the toolbar directly and leaves the navigation icon
                // untinted, unlike the other three themes.
                toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar_light));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_title_light));
                contentLayout.setBackgroundColor(getResources().getColor(R.color.simple_white));

                Window normalWindow = getWindow();
                normalWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                normalWindow.setStatusBarColor(ContextCompat.getColor(this, R.color.simple_white_hidden));

                titleText.setTextColor(ContextCompat.getColor(this, R.color.title_text_light));

                break;
            case GOLD:
                accentColor = ContextCompat.getColor(this, R.color.orange_color);
                textColor = ContextCompat.getColor(this, R.color.e_black_85);
                confirmBackground = ContextCompat.getDrawable(this, R.drawable.gold_action_button_100sdp);
                cutSelectedBackground = ContextCompat.getDrawable(this, R.drawable.cut_button_selected_gold);
                cutUnselectedBackground = ContextCompat.getDrawable(this, R.drawable.cut_button_unselected_gold);
                divideSelectedBackground = ContextCompat.getDrawable(this, R.drawable.divide_button_selected_gold);
                divideUnselectedBackground = ContextCompat.getDrawable(this, R.drawable.divide_button_unselected_gold);

                primaryLineColor = ContextCompat.getColor(this, R.color.line_color_gold_light);
                secondaryLineColor = ContextCompat.getColor(this, R.color.line_color_gold_outline);
                trackColor = ContextCompat.getColor(this, R.color.line_color_cut_gold);

                ViewStyler.setToolbarIconsColor(toolbar, Color.BLACK);
                contentLayout.setBackgroundColor(getResources().getColor(R.color.e_black_85));

                toolbar.setBackgroundColor(getResources().getColor(R.color.orange_color));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
                ViewStyler.getNavigationIcon(toolbar).setColorFilter(ContextCompat.getColor(this, R.color.white_icon));

                Window goldWindow = getWindow();
                goldWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                goldWindow.setStatusBarColor(ContextCompat.getColor(this, R.color.orange_color_hidden));

                titleText.setTextColor(ContextCompat.getColor(this, R.color.simple_white));

                break;
            case DARK:
                accentColor = ContextCompat.getColor(this, R.color.accent_color_light);
                textColor = ContextCompat.getColor(this, R.color.simple_white);
                confirmBackground = ContextCompat.getDrawable(this, R.drawable.blue_action_button_100sdp);
                cutSelectedBackground = ContextCompat.getDrawable(this, R.drawable.cut_button_selected);
                cutUnselectedBackground = ContextCompat.getDrawable(this, R.drawable.cut_button_unselected);
                divideSelectedBackground = ContextCompat.getDrawable(this, R.drawable.divide_button_selected);
                divideUnselectedBackground = ContextCompat.getDrawable(this, R.drawable.divide_button_unselected);

                primaryLineColor = ContextCompat.getColor(this, R.color.line_color);
                secondaryLineColor = ContextCompat.getColor(this, R.color.line_color_outline_dark);
                trackColor = ContextCompat.getColor(this, R.color.line_color_cut);

                Window darkWindow = getWindow();
                darkWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                darkWindow.setStatusBarColor(ContextCompat.getColor(this, R.color.simple_white_hidden));

                toolbar.setBackgroundColor(getResources().getColor(R.color.e_black));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.light_gray));
                contentLayout.setBackgroundColor(getResources().getColor(R.color.e_black_85));

                ViewStyler.getNavigationIcon(toolbar).setColorFilter(ContextCompat.getColor(this, R.color.light_gray));

                titleText.setTextColor(ContextCompat.getColor(this, R.color.simple_white));
                break;
            case BLACK:
                accentColor = ContextCompat.getColor(this, R.color.accent_color_light);
                textColor = ContextCompat.getColor(this, R.color.simple_white);
                confirmBackground = ContextCompat.getDrawable(this, R.drawable.blue_action_button_100sdp);
                cutSelectedBackground = ContextCompat.getDrawable(this, R.drawable.cut_button_selected);
                cutUnselectedBackground = ContextCompat.getDrawable(this, R.drawable.cut_button_unselected);
                divideSelectedBackground = ContextCompat.getDrawable(this, R.drawable.divide_button_selected);
                divideUnselectedBackground = ContextCompat.getDrawable(this, R.drawable.divide_button_unselected);

                primaryLineColor = ContextCompat.getColor(this, R.color.line_color);
                secondaryLineColor = ContextCompat.getColor(this, R.color.line_color_outline_dark);
                trackColor = ContextCompat.getColor(this, R.color.line_color_cut);

                Window blackWindow = getWindow();
                blackWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                blackWindow.setStatusBarColor(ContextCompat.getColor(this, R.color.simple_white_hidden));

                toolbar.setBackgroundColor(getResources().getColor(R.color.black));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.light_gray));
                contentLayout.setBackgroundColor(getResources().getColor(R.color.black));

                ViewStyler.getNavigationIcon(toolbar).setColorFilter(ContextCompat.getColor(this, R.color.light_gray));

                titleText.setTextColor(ContextCompat.getColor(this, R.color.simple_white));
                break;
            default:
                break;
        }

        // Both icons take the theme's accent color.
        ViewStyler.tintDrawables(sportIcon, accentColor, false);
        ViewStyler.tintDrawables(sessionIcon, accentColor, false);

        confirmButton.setBackground(confirmBackground);
        confirmButton.setTextColor(textColor);
        cutModeButton.setBackground(cutSelectedBackground);
        cutModeButton.setTextColor(textColor);
        divideModeButton.setBackground(divideUnselectedBackground);
        divideModeButton.setTextColor(accentColor);
    }
}
