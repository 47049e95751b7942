// Stand-in for com.google.android.gms.location.places.ui.PlaceAutocomplete (legacy Places UI, not served).
// The project only names the type.
package com.google.android.gms.location.places.ui;

public class PlaceAutocomplete {

    private PlaceAutocomplete() {
    }
}
