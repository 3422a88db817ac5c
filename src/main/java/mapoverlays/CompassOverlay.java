package mapoverlays;

import android.graphics.Bitmap;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.compass.IOrientationProvider;

/**
 * osmdroid's compass overlay with the app's own compass image and a reset of the map rotation
 * back to north.
 */
public class CompassOverlay extends org.osmdroid.views.overlay.compass.CompassOverlay {

    public CompassOverlay(IOrientationProvider orientationProvider, MapView mapView) {
        super(mapView.getContext(), orientationProvider, mapView);
    }

    /**
     * Draws the given images as the frame and the needle. They are scaled to the size of
     * osmdroid's own images, whose centres the overlay rotates and places them about.
     */
    public void setBitmaps(Bitmap frame, Bitmap rose) {
        mCompassFrameBitmap = Bitmap.createScaledBitmap(frame, mCompassFrameBitmap.getWidth(), mCompassFrameBitmap.getHeight(), true);
        mCompassRoseBitmap = Bitmap.createScaledBitmap(rose, mCompassRoseBitmap.getWidth(), mCompassRoseBitmap.getHeight(), true);
    }

    /** Turns the map back so that north is up. */
    public void resetOrientation() {
        mMapView.setMapOrientation(0);
    }
}
