// Stand-in for com.google.android.gms.location.places.Place (legacy Places API, not served).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    LatLng getLatLng();
}
