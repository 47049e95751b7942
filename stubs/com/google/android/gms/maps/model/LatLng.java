// Stand-in for com.google.android.gms.maps.model.LatLng (play-services-maps, not served before the androidx 17.x).
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * @param latitude  clamped to [-90, 90] degrees
     * @param longitude wrapped to [-180, 180) degrees
     */
    public LatLng(double latitude, double longitude) {
        if (-180.0D <= longitude && longitude < 180.0D) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180.0D) % 360.0D + 360.0D) % 360.0D - 180.0D;
        }
        this.latitude = Math.max(-90.0D, Math.min(90.0D, latitude));
    }
}
