// Stand-in for Google Maps' CameraUpdate, a map renderer on Play services that is not rebuilt
// here: a new camera target, with a new zoom or (NaN) the zoom kept.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
