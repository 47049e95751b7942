// Stand-in for com.google.android.gms.location.places.AutocompletePrediction (legacy Places API, not served).
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {

    CharSequence getFullText(CharacterStyle matchStyle);

    String getPlaceId();
}
