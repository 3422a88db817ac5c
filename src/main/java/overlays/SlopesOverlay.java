package overlays;

import android.content.Context;
import android.graphics.Color;

import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * osmdroid's tiles overlay for the ski slopes layer, drawn over the base map: tiles not loaded yet
 * (or missing where there are no slopes) stay see-through instead of osmdroid's grey loading grid.
 */
public class SlopesOverlay extends TilesOverlay {

    public SlopesOverlay(MapTileProviderBase tileProvider, Context context) {
        super(tileProvider, context);
        setLoadingBackgroundColor(Color.TRANSPARENT);
        setLoadingLineColor(Color.TRANSPARENT);
    }
}
