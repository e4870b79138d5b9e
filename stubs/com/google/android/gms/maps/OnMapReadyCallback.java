// Stand-in for Google Maps' OnMapReadyCallback, a map renderer on Play services that is not
// rebuilt here: told when SupportMapFragment's map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
