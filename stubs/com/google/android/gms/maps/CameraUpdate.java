// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps, not served before the androidx 17.x):
// a camera move; a null target or a NaN zoom keeps the current one.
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
