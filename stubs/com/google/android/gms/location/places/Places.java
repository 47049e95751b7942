// Stand-in for com.google.android.gms.location.places.Places (legacy Places API of play-services-places, not served).
// GEO_DATA_API can be added to a GoogleApiClient: its client connects at once and talks to no service;
// GeoDataApi answers every query with an empty result.
package com.google.android.gms.location.places;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.maps.model.LatLngBounds;

public class Places {

    private static final Api.ClientKey<PlacesClient> CLIENT_KEY = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<PlacesClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.AbstractClientBuilder<PlacesClient, Api.ApiOptions.NoOptions>() {
                @Override
                public PlacesClient buildClient(Context context, Looper looper, ClientSettings clientSettings,
                        Api.ApiOptions.NoOptions options,
                        GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                        GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
                    return new PlacesClient(looper, connectionCallbacks);
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API =
            new Api<>("Places.GEO_DATA_API", CLIENT_BUILDER, CLIENT_KEY);

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
                String query, LatLngBounds bounds, AutocompleteFilter filter) {
            // Client, query, bounds and filter are ignored and an empty buffer comes back at once;
            // the library sends the query to Google Play services.
            return new ImmediatePendingResult<>(new AutocompletePredictionBuffer());
        }

        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            // The place IDs are ignored: no place is ever found, even for a valid ID.
            return new ImmediatePendingResult<>(new PlaceBuffer());
        }
    };

    private Places() {
    }
}
