package tilesources;

import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;

/**
 * The base maps that the map type selects, from osmdroid's own sources: OpenStreetMap's standard
 * map, OpenTopoMap for terrain, and the USGS imagery with topographic labels for hybrid.
 */
public final class TileSources {
    public static final ITileSource STANDARD = TileSourceFactory.MAPNIK;
    public static final ITileSource TERRAIN = TileSourceFactory.OpenTopo;
    public static final ITileSource HYBRID = TileSourceFactory.USGS_SAT;

    private TileSources() {
    }
}
