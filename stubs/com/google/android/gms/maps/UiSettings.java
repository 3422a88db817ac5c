// Stand-in for Google Maps' UiSettings: shows or hides the stand-in map's zoom controls.
package com.google.android.gms.maps;

import android.view.View;

public final class UiSettings {
    private final View mapView;

    UiSettings(View mapView) {
        this.mapView = mapView;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        View controls = mapView.findViewById(MapView.ZOOM_CONTROLS_ID);
        if (controls != null) {
            controls.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }
}
