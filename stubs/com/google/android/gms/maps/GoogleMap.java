// Stand-in for Google Maps' GoogleMap, a map renderer on Play services that is not rebuilt here:
// keeps the markers added and the camera target and zoom, and writes them as text into the panel
// of its SupportMapFragment (no tiles are drawn). Camera animations land at once.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {

    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2f;
    private TextView panel;

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        render();
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    private void apply(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = update.zoom;
        }
        render();
    }

    /** Shows this map in {@code panel}, or in nothing when it is null (the fragment's view is gone). */
    void attach(TextView panel) {
        this.panel = panel;
        render();
    }

    private void render() {
        if (panel == null) {
            return;
        }
        StringBuilder text = new StringBuilder("Map\n");
        for (MarkerOptions marker : markers) {
            LatLng position = marker.getPosition();
            text.append("Marker: ").append(marker.getTitle() == null ? "" : marker.getTitle());
            if (position != null) {
                text.append(String.format(Locale.US, " (%.6f, %.6f)", position.latitude, position.longitude));
            }
            text.append('\n');
        }
        text.append(String.format(Locale.US, "Camera: %.6f, %.6f zoom %.1f",
                cameraTarget.latitude, cameraTarget.longitude, cameraZoom));
        panel.setText(text.toString());
    }
}
