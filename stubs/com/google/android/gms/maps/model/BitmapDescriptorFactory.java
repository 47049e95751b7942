// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (play-services-maps, not served before the
// androidx 17.x).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
