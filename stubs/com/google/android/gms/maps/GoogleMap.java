// Stand-in for Google Maps' GoogleMap (Google Play services can't be had here): keeps the camera,
// markers, lines and map type it is given and draws nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private final View view;
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions style;
    private final UiSettings uiSettings;

    /** Called once the map has its size (here: after the view's next layout pass). */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    GoogleMap(View view) {
        this.view = view;
        this.uiSettings = new UiSettings(view);
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        view.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapStyle(MapStyleOptions style) {
        this.style = style;
    }

    public MapStyleOptions getMapStyle() {
        return style;
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = Polyline.of(options);
        polylines.add(polyline);
        return polyline;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = Marker.of(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        polylines.clear();
        markers.clear();
    }

    /**
     * Bounds are fitted even before the view is laid out, with each side taken as at least one
     * pixel; the real map throws IllegalStateException for a newLatLngBounds update applied before
     * layout.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.position != null) {
            camera = update.position;
        } else {
            camera = new CameraPosition(update.bounds.getCenter(), zoomFor(update.bounds, update.padding));
        }
    }

    /**
     * The camera jumps at once with no animation, unlike the real map, which moves it over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    /** The largest zoom at which the bounds fit the view less the padding (256 px world at zoom 0). */
    private float zoomFor(LatLngBounds bounds, int padding) {
        float width = Math.max(1, view.getWidth() - 2 * padding);
        float height = Math.max(1, view.getHeight() - 2 * padding);
        double lonSpan = Math.max(1e-9, (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0);
        double latSpan = Math.max(1e-9, Math.abs(mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI));
        double zoom = Math.min(Math.log(width / 256.0 / lonSpan), Math.log(height / 256.0 / latSpan)) / Math.log(2);
        return (float) Math.max(2, Math.min(21, zoom));
    }

    private static double mercator(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }
}
