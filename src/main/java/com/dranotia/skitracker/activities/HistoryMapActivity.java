/*
 * Loads one recorded session and shows it on a map with a chart below. onCreate finds the views
 * and reads the session id. It lets the subclass build its map, applies the saved map type and
 * starts a background load. The load returns the points oldest first and also builds one chart
 * entry per point. On the UI thread it then gives the points to the subclass through routes and
 * refreshViews, and the entries to the chart. A touch on the chart comes back through
 * onPointSelected, which writes the text line and moves the map's position marker.
 */
package com.dranotia.skitracker.activities;

import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.views.ExaV2ChartView;

import java.util.ArrayList;
import java.util.List;

import app.altimeter.AppSettings;
import app.altimeter.UnitFormatter;
import app.core.GeoCoordinate;
import app.db.SkiDatabase;
import app.model.ActivityStats;
import app.model.MapRoute;
import types.MapType;

/**
 * One session on a map, with its altitude/speed chart under it. Reads "session_id", loads the
 * session's points oldest first, hands them to the subclass's map (initMap, refreshViews) and to
 * the chart; a point touched on the chart is shown on the map and written in the text line.
 * The map type is kept under "history_map_type": 0 terrain, 1 normal, 2 satellite, 3 hybrid.
 */
public abstract class HistoryMapActivity extends AppCompatActivity implements ExaV2ChartView.Callbacks {

    /**
     * The index in this array is both the stored preference value and the row of the type dialog,
     * so the order of history_map_types must match it.
     */
    protected static final MapType[] MAP_TYPES = {MapType.TERRAIN, MapType.NORMAL, MapType.SATELLITE, MapType.HYBRID};

    protected RelativeLayout bottomLayout;
    protected ExaV2ChartView chartView;
    protected TextView emptyText;
    protected ContentLoadingProgressBar loadingIndicator;
    /**
     * Null until the load finishes; a non-null empty list means the session has no points.
     */
    protected List<MapRoute> routes;
    protected boolean followElevation;
    protected long sessionId;

    protected abstract void initMap();

    protected abstract void updateCurrentPosition(ActivityStats model);

    public abstract void refreshUnits();

    public abstract void setMapType(MapType type);

    public abstract void onExportClicked();

    protected abstract void refreshViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_map);
        bottomLayout = findViewById(R.id.bottomLayout);
        chartView = findViewById(R.id.chartView);
        emptyText = findViewById(R.id.emptyText);
        loadingIndicator = findViewById(R.id.loadingIndicator);
        // -1 when the intent carries no id; it is still passed to the load.
        sessionId = getIntent().getLongExtra("session_id", -1);

        findViewById(R.id.map_type_button).setOnClickListener(v -> chooseMapType());
        // Each tap switches the chart between elevation and speed.
        findViewById(R.id.chart_mode_button).setOnClickListener(v -> chartView.setChartMode(
                chartView.getChartMode() == ExaV2ChartView.ChartMode.ELEVATION ? ExaV2ChartView.ChartMode.SPEED : ExaV2ChartView.ChartMode.ELEVATION));

        // initMap must run before setMapType: here the map object does not exist yet, so the
        // subclass only stores the type.
        initMap();
        // A missing preference gives 1, NORMAL.
        setMapType(MAP_TYPES[PreferenceManager.getDefaultSharedPreferences(this).getInt("history_map_type", 1)]);
        new LoadTask().execute(sessionId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUnits();
    }

    private void chooseMapType() {
        // Marks the stored type as the checked row; the tapped row then indexes MAP_TYPES
        // directly.
        int current = PreferenceManager.getDefaultSharedPreferences(this).getInt("history_map_type", 1);
        new AlertDialog.Builder(this, AppSettings.getThemeResId(this))
                .setSingleChoiceItems(R.array.history_map_types, current, (DialogInterface dialog, int which) -> {
                    setMapType(MAP_TYPES[which]);
                    dialog.dismiss();
                }).create().show();
    }

    /** Shows the touched point's altitude and distance in the chosen units and moves the map's marker there. */
    @Override
    public void onPointSelected(ActivityStats stat) {
        UnitFormatter formatter = new UnitFormatter(this);
        // The chart hands back the entries built in LoadTask, where the first slot holds altitude
        // and the second holds distance along the track.
        emptyText.setText(formatter.formatElevationOrDash(stat.getDistance()) + "  " + formatter.formatDistance(stat.getAverageSpeed()));
        updateCurrentPosition(stat);
    }

    private class LoadTask extends AsyncTask<Long, Void, List<MapRoute>> {
        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask runs the second only after
         * the first returns.
         */
        private final List<ActivityStats> stats = new ArrayList<>();

        @Override
        protected List<MapRoute> doInBackground(Long... params) {
            List<MapRoute> points = SkiDatabase.getInstance(HistoryMapActivity.this).getMapRoutesAscending(params[0]);
            // Adds up the straight-line distance in metres between each point and the one before
            // it. For example, three points 100 m apart give 0, 100 and 200.
            float distance = 0;
            float[] step = new float[1];
            for (int i = 0; i < points.size(); i++) {
                MapRoute point = points.get(i);
                if (i > 0) {
                    MapRoute previous = points.get(i - 1);
                    // distanceBetween writes its result into step[0], so one array is reused for
                    // every pair.
                    Location.distanceBetween(previous.getLatitude(), previous.getLongitude(), point.getLatitude(), point.getLongitude(), step);
                    distance += step[0];
                }
                // Chart slots as the chart reads them: altitude, distance along the track, speed.
                stats.add(new ActivityStats((float) Math.max(0, point.getAltitude()), distance, Math.max(0, point.getAverageSpeed()),
                        new GeoCoordinate(point.getLatitude(), point.getLongitude()), point.getTimestamp(), 0, 0));
            }
            return points;
        }

        @Override
        protected void onPostExecute(List<MapRoute> points) {
            // Stops if the Activity is closing before the load returns, so no views are touched.
            if (isFinishing()) {
                return;
            }
            routes = points;
            chartView.setValues(stats);
            chartView.setVisibility(points.isEmpty() ? View.GONE : View.VISIBLE);
            if (points.isEmpty()) {
                emptyText.setText(R.string.history_map_no_points);
            }
            // Called even with no points, so the subclass still clears its map.
            refreshViews();
        }
    }
}
