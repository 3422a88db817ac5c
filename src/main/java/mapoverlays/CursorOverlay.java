package mapoverlays;

import android.content.Context;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * osmdroid's my-location overlay, fed by a MapTracker: the cursor at the device's position.
 */
public class CursorOverlay extends MyLocationNewOverlay {

    public CursorOverlay(Context context, MapTracker tracker, MapView mapView) {
        super(tracker, mapView);
    }
}
