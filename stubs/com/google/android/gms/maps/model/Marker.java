// Stand-in for Google Maps' Marker: keeps its position, icon and visibility; nothing is drawn.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private final BitmapDescriptor icon;
    private boolean visible = true;

    Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    /** Made by the stand-in map only */
    public static Marker of(MarkerOptions options) {
        return new Marker(options);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
