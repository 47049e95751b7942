// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps, not served before the
// androidx 17.x): names the image of a marker; the stand-in map draws nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
