package types;

/**
 * Kind of base map. MapFragment.updateMapState picks the tile source for each; satellite has no
 * source of its own and shows the standard map.
 */
public enum MapType {
    NORMAL,
    TERRAIN,
    SATELLITE,
    HYBRID
}
