package mobi.ixtevan.raylibrary.utils.location;

import android.content.Context;
import android.location.LocationManager;

public class SystemLocationHelper {

    public enum LocationState {
        HIGH_ACCURACY, // gps and network location are enabled
        GPS_ONLY, // only gps is enabled
        NETWORK_ONLY, // only network location is enabled
        NONE// no GPS or network location is enabled
    }

    /**
     * Combines the two provider switches into one state. It starts as NONE and stays NONE when
     * both providers are off. This reads settings only and requests no location.
     */
    public static LocationState getCurrentLocationState(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        LocationState locationState = LocationState.NONE;
        if (isGPSEnabled) {
            if (isNetworkEnabled) {
                locationState = LocationState.HIGH_ACCURACY;
            } else {
                locationState = LocationState.GPS_ONLY;
            }
        } else if (isNetworkEnabled) {
            locationState = LocationState.NETWORK_ONLY;
        }

        return locationState;
    }
}
