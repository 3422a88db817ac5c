package theme;

import android.graphics.Canvas;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Map overlay that tints the whole map with one colour (the dark share style uses a half
 * transparent black).
 */
public class ColorOverlay extends Overlay {
    private final int color;

    public ColorOverlay(int color) {
        this.color = color;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (!shadow) {
            canvas.drawColor(color);
        }
    }
}
