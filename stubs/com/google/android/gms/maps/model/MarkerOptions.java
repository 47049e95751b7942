// Stand-in for com.google.android.gms.maps.model.MarkerOptions (play-services-maps, not served before the androidx 17.x).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
