package callbacks;

import android.widget.TextView;

import app.model.ActivityStats;
import types.MapType;

/**
 * What the elevation chart and the host may ask of a map page.
 */
public interface MapCallbacks {
    TextView getHeaderText();

    void refreshMap();

    void clearMap();

    void setMapInteracting(boolean isDragging);

    void updateMapState(MapType mapType);

    boolean followTrack(boolean zoomToTrack);

    void onLocationChanged(ActivityStats status);

    void startTracking();

    void stopTracking();
}
