// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps, not served before the androidx 17.x).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
