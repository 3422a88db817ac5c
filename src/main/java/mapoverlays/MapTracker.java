package mapoverlays;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;

/**
 * osmdroid's location provider for the map cursor. It listens only to the providers that were on
 * when it started, so when one is switched on or off it stops and tells its listener, which starts
 * a new one.
 */
public class MapTracker extends GpsMyLocationProvider {

    public interface Listener {
        void onChanged();
    }

    private final Listener listener;

    public MapTracker(MapView mapView, Listener listener) {
        super(mapView.getContext());
        this.listener = listener;
    }

    @Override
    public void onProviderEnabled(String provider) {
        changed();
    }

    @Override
    public void onProviderDisabled(String provider) {
        changed();
    }

    private void changed() {
        stopLocationProvider();
        if (listener != null) {
            listener.onChanged();
        }
    }
}
