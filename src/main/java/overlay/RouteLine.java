package overlay;

import android.graphics.DashPathEffect;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polyline;

/**
 * osmdroid's Polyline with a dashed stroke: dash and gap lengths in pixels.
 */
public class RouteLine extends Polyline {

    public RouteLine(MapView mapView) {
        super(mapView);
    }

    public void setDashPattern(int dash, int gap) {
        getOutlinePaint().setPathEffect(new DashPathEffect(new float[]{dash, gap}, 0));
    }
}
