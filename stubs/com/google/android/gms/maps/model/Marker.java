// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps, not served before the androidx 17.x):
// a marker added to the stand-in GoogleMap, which keeps it but draws nothing.
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
