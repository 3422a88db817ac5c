/*
 * Draws one session on a Google map embedded under the chart. initMap creates the MapView and asks
 * for the map, and drawing then waits on two things: the map arriving in onMapReady and the base
 * class's load setting routes. refreshViews runs after each and draws only once both are there.
 * onMapReady also applies the map type that was stored while the map was still null. Chart touches
 * reach updateCurrentPosition, which moves one marker that is kept until the next redraw. The
 * Activity's resume, pause and destroy calls are passed on to the MapView.
 */
package com.dranotia.skitracker.activities;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.dranotia.skitracker.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.ActivityStats;
import app.model.MapRoute;
import types.MapType;

/**
 * The session on Google Maps (map type 0): the track line with start and end markers, the camera
 * fitted to the track, the map type, and a marker at the point chosen on the chart.
 */
public class HistoryGoogleMapActivity extends HistoryMapActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady; every method that draws returns early while it is null.
     */
    GoogleMap map;
    Polyline trackLine;
    /**
     * The marker for the point touched on the chart. It is null after each redraw, because
     * map.clear() removes it.
     */
    private Marker positionMarker;
    /**
     * Holds the type even before the map exists, so the choice made in onCreate can be applied
     * when onMapReady runs.
     */
    private MapType mapType = MapType.NORMAL;
    private MapView mapView;

    @Override
    protected void initMap() {
        // The MapView is built in code and placed at index 0, so it is drawn beneath the layout's
        // other children. Its onCreate must run before getMapAsync, and resume, pause and destroy
        // are passed on below.
        mapView = new MapView(this);
        bottomLayout.addView(mapView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mapView.onCreate(null);
        mapView.getMapAsync(this);
        chartView.setCallbacks(this);
        findViewById(R.id.float_button_panel).setVisibility(View.VISIBLE);
        // The spinner is hidden right away; the map and the data load go on without it.
        loadingIndicator.hide();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Applies the type stored while map was null, and then draws the track if the load has
        // already finished.
        setMapType(mapType);
        refreshViews();
    }

    @Override
    protected void refreshViews() {
        // Called after both the map and the load arrive; only the later of the two gets past this
        // check.
        if (map == null || routes == null) {
            return;
        }
        map.clear();
        // clear() has removed the old marker object, so updateCurrentPosition must add a new one.
        positionMarker = null;
        if (routes.isEmpty()) {
            return;
        }
        List<LatLng> points = new ArrayList<>();
        for (MapRoute route : routes) {
            points.add(new LatLng(route.getLatitude(), route.getLongitude()));
        }
        trackLine = map.addPolyline(new PolylineOptions().addAll(points).width(12f).color(ContextCompat.getColor(this, R.color.track_line)));
        map.addMarker(new MarkerOptions().position(points.get(0)).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_point_start)));
        map.addMarker(new MarkerOptions().position(points.get(points.size() - 1)).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_point_end)));
        // Fits the camera to the newly drawn track.
        onExportClicked();
    }

    /** Fits the camera to the track. */
    @Override
    public void onExportClicked() {
        if (map == null || routes == null || routes.isEmpty()) {
            return;
        }
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (MapRoute route : routes) {
            bounds.include(new LatLng(route.getLatitude(), route.getLongitude()));
        }
        // The padding is 55 dp in pixels. For example, a density of 2.0 gives 110 px around the
        // track's bounding box.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), (int) (55 * getResources().getDisplayMetrics().density)));
    }

    @Override
    protected void updateCurrentPosition(ActivityStats model) {
        if (map == null) {
            return;
        }
        LatLng position = new LatLng(model.getSport().latitude, model.getSport().longitude);
        // Adds the marker on the first touch after a redraw; later touches only move it.
        if (positionMarker == null) {
            positionMarker = map.addMarker(new MarkerOptions().position(position).anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_arrow_24dp)));
        } else {
            positionMarker.setPosition(position);
        }
    }

    @Override
    public void refreshUnits() {
    }

    @Override
    protected void onResume() {
        // The MapView is resumed after the Activity, paused before it, and destroyed before it.
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void setMapType(MapType type) {
        mapType = type;
        if (map == null) {
            return;
        }
        switch (type) {
            case TERRAIN:
                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            case SATELLITE:
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case HYBRID:
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            default:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
        }
        // Stores the type's position in MAP_TYPES. For example, SATELLITE is saved as 2, which
        // onCreate and the type dialog read back.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("history_map_type", Arrays.asList(MAP_TYPES).indexOf(type)).commit();
    }
}
