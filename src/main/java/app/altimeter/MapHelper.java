package app.altimeter;

import android.content.Context;
import android.location.Location;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dranotia.skitracker.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import app.core.GeoCoordinate;
import app.model.MapRoute;

/**
 * Map drawing settings: whether distances on the map are shown in imperial units. Its static
 * helpers turn track points into what the Google map takes (points, lines, camera moves).
 */
public class MapHelper {
    /** Space in pixels kept around a route fitted into the map. */
    private static final int ROUTE_PADDING = 60;

    private boolean mIsImperial;

    public void setmIsImperial(boolean isImperial) {
        mIsImperial = isImperial;
    }

    public static LatLng toLatLng(GeoCoordinate coordinate) {
        return new LatLng(coordinate.latitude, coordinate.longitude);
    }

    public static List<LatLng> toLatLngs(ArrayList<GeoCoordinate> coordinates) {
        List<LatLng> result = new ArrayList<>();
        for (GeoCoordinate coordinate : coordinates) {
            result.add(toLatLng(coordinate));
        }
        return result;
    }

    /** Metres between two positions. */
    public static float distanceBetween(double lat1, double lon1, double lat2, double lon2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return result[0];
    }

    private static LatLngBounds boundsOf(ArrayList<MapRoute> points) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (MapRoute point : points) {
            builder.include(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        return builder.build();
    }

    /** A camera move that fits the whole route; null without points. */
    public static CameraUpdate boundsUpdate(ArrayList<MapRoute> points) {
        LatLngBounds bounds = boundsOf(points);
        return bounds == null ? null : CameraUpdateFactory.newLatLngBounds(bounds, ROUTE_PADDING);
    }

    /**
     * The camera that shows the whole route in a view of the given size (256 px world at zoom 0);
     * null without points or without a size.
     */
    public static CameraPosition cameraPositionFor(ArrayList<MapRoute> points, int width, int height) {
        LatLngBounds bounds = boundsOf(points);
        if (bounds == null || width <= 2 * ROUTE_PADDING || height <= 2 * ROUTE_PADDING) {
            return null;
        }
        double lonSpan = Math.max(1e-9, (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0);
        double latSpan = Math.max(1e-9, Math.abs(mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI));
        double zoom = Math.min(Math.log((width - 2 * ROUTE_PADDING) / 256.0 / lonSpan), Math.log((height - 2 * ROUTE_PADDING) / 256.0 / latSpan)) / Math.log(2);
        return new CameraPosition(bounds.getCenter(), (float) Math.max(2, Math.min(21, zoom)));
    }

    private static double mercator(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    /** Draws the route as a 12 px outline with an 8 px line on top. */
    public static void drawRoute(Context context, ArrayList<MapRoute> points, GoogleMap map, View container) {
        if (points == null || points.isEmpty() || map == null) {
            return;
        }
        List<LatLng> line = new ArrayList<>();
        for (MapRoute point : points) {
            line.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        map.addPolyline(new PolylineOptions().addAll(line).width(12).color(ContextCompat.getColor(context, R.color.line_color_outline_default)));
        map.addPolyline(new PolylineOptions().addAll(line).width(8).color(ContextCompat.getColor(context, R.color.line_color)));
    }
}
