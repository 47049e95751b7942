/*
 * Lets the user choose a location by panning a map or searching an address, then passes the chosen
 * coordinates and address parts on. Google API client callbacks and a permission-gated
 * last-location lookup center the camera; each time the camera stops, the center is
 * reverse-geocoded into shared fields (country, region, city, street, address, latitude,
 * longitude). Typed text feeds background Places autocomplete tasks whose results are cached per
 * query. Picking a suggestion, or pressing Enter, moves the camera; the Done button reads the
 * shared fields last written by the camera-idle handler.
 */
package mobi.ixtevan.raylibrary.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.Address;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;

/**
 * One activity serves as map callback, text watcher and API client listener, so all of these
 * callbacks read and write the same fields on the UI thread, while the AsyncTask inner classes
 * write their results back in onPostExecute.
 */
public class MyLocationMapActivity extends RayBaseActivity implements OnMapReadyCallback,
        GoogleMap.OnMapLoadedCallback,
        ResultCallback<AutocompletePredictionBuffer>,
        TextWatcher,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Relative stopping tolerance for the bounds search: the loop ends once the measured distance
     * is within 1% of the target, e.g. within 500 m of a 50 000 m target.
     */
    private static final float ACCURACY = 0.01f;
    /**
     * First degree offset tried by each bounds search before it doubles or narrows the step.
     */
    private static final double ASSUMED_INIT_LATLNG_DIFF = 1.0f;
    AutoCompleteTextView autoComplete;
    /**
     * Query whose suggestion list is currently shown; setAdapter skips rebuilding the adapter for
     * the same query, and item clicks look up place IDs under this key plus "ids".
     */
    String lastAutoComplete = "";
    /**
     * Last query the camera was moved to by setLocation, so the same query does not re-center the
     * map twice in a row.
     */
    String lastAddress = "";
    private ArrayList<PlaceAutocomplete> resultList;
    /**
     * Autocomplete cache: the key is the exact query text and maps to the suggestion strings,
     * while the key query + "ids" maps to the place IDs in the same order, so list position i in
     * one matches position i in the other.
     */
    private HashMap<String, ArrayList<String>> mainStorage = new HashMap<String, ArrayList<String>>();
    /**
     * Forward-geocoding cache keyed by the lower-cased query; a null value is stored when the
     * geocoder found nothing or threw, and containsKey is still true for it.
     */
    private HashMap<String, android.location.Address> mainAddressess = new HashMap<String, android.location.Address>();
    LatLng point;
    private GoogleMap map;
    private FFButton doneBtn;
    private ImageView exButton;
    GoogleApiClient mGoogleApiClient;
    /**
     * Request code passed to startResolutionForResult when the location settings dialog is shown.
     */
    final int REQUEST_CHECK_SETTINGS = 244;
    String lastQuery = "";
    private LatLngBounds bounds;
    private String address;
    private String countryName;
    private String region;
    private String city;
    private String street;
    /**
     * Coordinates of the last reverse-geocoded camera center; until the first camera-idle geocode
     * they are 0, so typed-search bounds are centered at 0,0.
     */
    private double longitude;
    private double latitude;
    private LocationManager locationManager;
    /**
     * Set by onMapLoaded; fetchLocation centers on the device location only once this is true.
     */
    private boolean mapLoaded = false;
    boolean locationEnabled = false;
    private boolean isEdit;
    private int addressID;
    private Address addressToEdit;
    private String type;
    private String name;
    /**
     * Chooses what Done does: return the coordinates to the caller, or open the address form.
     */
    private boolean goToPreviousActivity;
    Location mLastLocation;
    Geocoder geocoder;
    AutocompleteFilter typeFilter;

    public static String LOCATION_DETECTED = "location_detected";
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    public static int REQUEST_CODE = 1003;
    @Override
    public void preGUI(Bundle savedInstanceState) {
        // Each extra is copied only when present, so absent ones leave the defaults false, 0 and
        // null in place.
        super.preGUI(savedInstanceState);

        if (getIntent().hasExtra("is_edit")){
            isEdit = getIntent().getBooleanExtra("is_edit", false);
        }
        if (getIntent().hasExtra("id")){
            addressID = getIntent().getIntExtra("id", 0);
        }
        if (getIntent().hasExtra("type")){
            type = getIntent().getStringExtra("type");
        }
        if (getIntent().hasExtra("name")){
            name = getIntent().getStringExtra("name");
        }
        if (getIntent().hasExtra("to_previous_activity")){
            goToPreviousActivity = getIntent().getBooleanExtra("to_previous_activity", false);
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        // Geocoder used on the camera-idle path and in GetBestAddress, for both reverse and
        // forward lookups.
        geocoder = new Geocoder(mContext);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);


        // onMapReady fires later; until then map is null, which centerAt checks.
        mapFragment.getMapAsync(this);

        autoComplete = (AutoCompleteTextView) findViewById(R.id.autocomplete_location);
        doneBtn = (FFButton)findViewById(R.id.btn_done);
        exButton = (ImageView) findViewById(R.id.closeSearch);

        // One client provides both Places queries and fused location; onConnected runs once it
        // connects and retries the last-location lookup.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Places.GEO_DATA_API)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // typeFilter is built here, but GetPredictions passes null as the filter, so predictions
        // are not limited to addresses.
        typeFilter = new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS).build();
        autoComplete.addTextChangedListener(this);
        // Enter submits the typed text: a query already geocoded reuses its cached Address, and
        // any other query starts a Geocoder lookup; both lower-case the text to match the cache
        // keys.
        autoComplete.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event is handled, so one press of Enter does not submit twice
                // through ACTION_UP.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    S.hideKeyboard(MyLocationMapActivity.this);
                    autoComplete.dismissDropDown();
                    showLoader();
                    String value = autoComplete.getText().toString();
                    // The loader shown above is hidden by setLocation, either here or after
                    // GetBestAddress finishes.
                    if (mainAddressess.containsKey(value.toLowerCase())){
                        setLocation( value.toLowerCase());
                    }else {

                        setMapOn(value.toLowerCase());
                    }

                    return true;
                }
                return false;
            }
        });
        // Selecting a suggestion: the dropdown has already put the suggestion text into the box,
        // so value is usually that suggestion rather than the typed query.
        autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String value = autoComplete.getText().toString();
                S.hideKeyboard(MyLocationMapActivity.this);
                // A cached geocode result for the exact text takes priority over a place-ID
                // lookup.
                if (mainAddressess.containsKey(value.toLowerCase())){
                    setLocation( value.toLowerCase());
                }else {
                    // Index i matches this list because the shown adapter was built from
                    // mainStorage.get(lastAutoComplete) in the same order.
                    ArrayList<String> places = mainStorage.get(lastAutoComplete+"ids");
                    if (places != null && !places.isEmpty())
                        setMapOnByPlaceId(places.get(i));
                }
            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caller mode returns longitude, latitude and the address text as "directions" in
                // the result intent; the same Intent object is handed to setResult and then
                // filled.
                if (goToPreviousActivity){
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    intent.putExtra("longitude",longitude);
                    intent.putExtra("latitude",latitude);
                    intent.putExtra("directions",address);
                    finish();
                }else {
                    // Form mode passes every reverse-geocoded part plus the edit flags and IDs
                    // read in preGUI on to the address form.
                    Intent intent = new Intent(MyLocationMapActivity.this, AddressInfoActivity.class);

                    intent.putExtra("country", countryName);
                    intent.putExtra("region", region);
                    intent.putExtra("city", city);
                    intent.putExtra("street", street);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("is_edit", isEdit);
                    intent.putExtra("id", addressID);
                    intent.putExtra("type",type);
                    intent.putExtra("name",name);
                    // FORWARD_RESULT makes the address form reply to whoever started this
                    // activity, because this activity finishes right away.
                    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                    finish();
                }

            }
        });
        // Clearing the text fires onTextChanged, which shows the search hint again and hides this
        // button.
        exButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoComplete.setText("");
                autoComplete.setHint("");
            }
        });

    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.pin_your_location),
                RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_my_location_map;
    }


    /**
     * Called once the map tiles have loaded; it flags the map as ready for fetchLocation.
     */
    @Override
    public void onMapLoaded() {

        mapLoaded = true;
        fetchLocation();
    }

    @Override
    public String getGANAme() {
        return "Food Delivery Add Address";
    }


    /**
     * Centers the map on the device's last known location, but only when the client is connected,
     * the map has loaded and no point is set; otherwise it centers on point if one exists.
     */
    void fetchLocation() {

        // The settings-check block runs only when no client exists yet; it builds a location-only
        // client and asks Play services whether high-accuracy and balanced location requests can
        // be met.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
                    .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY));
            // The check is issued before connect(); the pending result is delivered to the
            // callback below once it completes.
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

            mGoogleApiClient.connect();
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        // Settings are fine: show the loader and reconnect so onConnected runs
                        // again and reads a fresh last location.
                        case LocationSettingsStatusCodes.SUCCESS:
                            showLoader();
                            mGoogleApiClient.reconnect();

                            break;
                        // The dialog's outcome returns through the activity result with
                        // REQUEST_CHECK_SETTINGS; a failed launch is swallowed, leaving the map
                        // where it is.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult().
                                status.startResolutionForResult(MyLocationMapActivity.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                    }
                }
            });
        }


        // A null point, with a connected client and a loaded map, means nothing has been picked
        // yet, so the device location is used.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() &&
                mapLoaded && point == null) {
            // Without either fine or coarse permission this quietly returns; the request is made
            // in enableMyLocation.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // getLastLocation may return null when no fix is cached, so the map then stays where
            // it is.
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation == null) return;
            LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            centerAt(latLng);

        } else if (point != null)
            centerAt(point);


    }


    /**
     * Hides the loader started by a location or search action so the screen is not left blocked
     * after a failed connection.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        hideLoader();
    }

    /**
     * Runs on every connect and reconnect; with a cached fix it hides the loader and zooms there.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {


        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // If there is no fix yet and locationEnabled is set, reconnecting retries the lookup; each
        // reconnect calls back into this method.
        if (mLastLocation != null) {
            hideLoader();
            centerAt(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
        } else if (locationEnabled) {
            mGoogleApiClient.reconnect();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

        hideLoader();

    }

    /**
     * Street-level zoom 19 on an animated camera; the move ends in onCameraIdle, which
     * reverse-geocodes the new center.
     */
    private void centerAt(LatLng latLng) {
        // before the map is ready; onMapLoaded centers it then
        if (map == null) return;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 19);
        map.animateCamera(cameraUpdate);
    }




    /**
     * Toggles the search hint and the clear button on whether the box is empty.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int lastAddress, int start, int count) {
        if (autoComplete.getText().toString().equals("")){
            findViewById(R.id.search_hint).setVisibility(View.VISIBLE);
            findViewById(R.id.closeSearch).setVisibility(View.GONE);
        }else {
            findViewById(R.id.search_hint).setVisibility(View.GONE);
            findViewById(R.id.closeSearch).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    /**
     * Each edit either shows the cached suggestions for this exact text or, once connected, starts
     * a new prediction request; with no connection it does nothing.
     */
    @Override
    public void afterTextChanged(Editable editable) {

        String query = editable.toString();
        if (mainStorage.containsKey(query)) setAdapter(query);
        else if (mGoogleApiClient.isConnected()) {
            // Searches within about 100 km north and south and 50 km east and west of the last
            // geocoded center, since the helper halves both distances.
            bounds = boundsWithCenterAndLatLngDistance(new LatLng(latitude, longitude), 200000f, 100000f);
            // Flag "1" marks a typed query, so the result does not overwrite the box text.
            new GetPredictions().execute(query, "1");
        }
    }

    /**
     * Fetches Places autocomplete predictions off the UI thread and stores them in mainStorage;
     * the query and flag are kept so onPostExecute knows which cache key to fill.
     */
    class GetPredictions extends AsyncTask<String, Boolean, AutocompletePredictionBuffer> {
        String query;
        /**
         * False for camera-idle lookups, in which case the first prediction replaces the box text.
         */
        private boolean isTyping;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected AutocompletePredictionBuffer doInBackground(String... strings) {
            // Expects exactly two arguments: the query and "1" or "0".
            query = strings[0];
            isTyping = strings[1].equals("1");

            // bounds is read when the task runs, so a later assignment from another lookup can
            // change the search area of a queued task.
            PendingResult<AutocompletePredictionBuffer> result =
                    Places.GeoDataApi
                            .getAutocompletePredictions(mGoogleApiClient, query, bounds,
                                    null);
            // Runs off the main UI thread, so block until the API returns a result.
            return result.await();
        }

        @Override
        protected void onPostExecute(AutocompletePredictionBuffer autocompletePredictions) {
            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
            resultList = new ArrayList<>(autocompletePredictions.getCount());
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> places = new ArrayList<>();
            // The first prediction is handled apart from the rest because it also becomes the
            // address field that Done sends as "directions".
            if (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                address = prediction.getFullText(null).toString();
                data.add(address);
                places.add(prediction.getPlaceId());
                // Setting the text fires afterTextChanged for that text, which usually finds
                // nothing cached and starts one typed lookup for it.
                if (!isTyping) {

                    autoComplete.setText(address);

                }
            }

            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();

                data.add(prediction.getFullText(null).toString());
                places.add(prediction.getPlaceId());
            }
            // Results are cached even when the box has since changed, so returning to this text
            // later shows them without a new request.
            mainStorage.put(query, data);
            mainStorage.put(query + "ids", places);
            // lastQuery records this query before setAdapter decides whether to show it.
            setAdapter(lastQuery = query);

            super.onPostExecute(autocompletePredictions);
        }

    }

    /**
     * Installs the cached suggestions only when they belong to a new query and the box still holds
     * that query (ignoring case), so late results for older text are not shown.
     */
    private void setAdapter(String query) {
        if (!lastAutoComplete.equalsIgnoreCase(query) && autoComplete.getText().toString().equalsIgnoreCase(query)) {
            lastAutoComplete = query;
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.layout_edit_search_autocompletetion, mainStorage.get(query));
            autoComplete.setAdapter(adapter);
        }
    }

    /**
     * Moves the camera to the cached geocode result and zooms to 14, but only for a new query that
     * still matches the box; the loader is hidden in every case.
     */
    private void setLocation(String query) {
        if (!lastAddress.equalsIgnoreCase(query) && autoComplete.getText().toString().equalsIgnoreCase(query)) {
            lastAddress = query;
            android.location.Address address = mainAddressess.get(query);

            // A null cached Address means the lookup found nothing, so the camera stays put.
            if (address != null && query.equalsIgnoreCase(autoComplete.getText().toString())) {

                // The move jumps straight to the point and only the zoom is animated.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(address.getLatitude(), address.getLongitude()));
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(14);
                map.moveCamera(cameraUpdate);
                map.animateCamera(zoom);
            }
        }
        hideLoader();
    }

    /**
     * Geocodes free text in the background and then centers the map through setLocation.
     */
    public void setMapOn(String query) {
        new GetBestAddress().execute(query);
    }

    /**
     * Resolves a selected suggestion's place ID to coordinates in the background.
     */
    public void setMapOnByPlaceId(String query) {
        new GetLocationByPlaceId().execute(query);
    }

    /**
     * Looks up place details by ID and animates the camera to each returned place.
     */
    class GetLocationByPlaceId extends AsyncTask<String, String, PlaceBuffer> {
        String query;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected PlaceBuffer doInBackground(String... strings) {
            query = strings[0];
            // All task arguments are passed as IDs; callers pass one.
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, strings);
            PlaceBuffer places = placeResult.await();
            return places;
        }

        @Override
        protected void onPostExecute(PlaceBuffer autocompletePredictions) {
            Iterator<Place> iterator = autocompletePredictions.iterator();
            resultList = new ArrayList<>(autocompletePredictions.getCount());

            // Every returned place animates the camera, so with several the last one wins; with
            // none the loader stays visible.
            while (iterator.hasNext()) {
                Place place = iterator.next();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 19);
                map.animateCamera(cameraUpdate);
                hideLoader();

            }
            super.onPostExecute(autocompletePredictions);
        }

    }

    /**
     * Forward-geocodes a query to its single best Address in the background, returning null when
     * nothing matches or the lookup throws.
     */
    class GetBestAddress extends AsyncTask<String, String, android.location.Address> {
        String query;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected android.location.Address doInBackground(String... strings) {
            query = strings[0];
            try {
                // Asks for at most one result; any exception, such as a geocoder I/O failure,
                // leads to the null return.
                List<android.location.Address> addressList = geocoder.getFromLocationName(query, 1);
                if (addressList.size() > 0) {
                    return addressList.get(0);
                }


            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(android.location.Address a) {
            // Caching a null result too means a later Enter on the same text skips the lookup and
            // only hides the loader.
            mainAddressess.put(query.toLowerCase(), a);
            setLocation(query);
            hideLoader();


            super.onPostExecute(a);
        }

    }


    /**
     * Builds bounds around center by searching for the degree offsets whose geodesic distance
     * equals half of each given span, separately east-west, north and south.
     */
    public static LatLngBounds boundsWithCenterAndLatLngDistance(LatLng center, float latDistanceInMeters, float lngDistanceInMeters) {
        // Halved because each search measures from the center to one edge, e.g. 2000 m becomes
        // 1000 m each way.
        latDistanceInMeters /= 2;
        lngDistanceInMeters /= 2;
        LatLngBounds.Builder builder = LatLngBounds.builder();
        float[] distance = new float[1];
        {
            // Longitude search: it doubles the guess while too short, then after the first
            // overshoot it narrows toward the target like a bisection.
            boolean foundMax = false;
            double foundMinLngDiff = 0;
            double assumedLngDiff = ASSUMED_INIT_LATLNG_DIFF;
            // At the equator with a 50 000 m target: 1.0° is about 111 km, over, so 0.5 then 0.25
            // (under), then 0.375, 0.4375, 0.46875 (over) and 0.453125, about 50.4 km, within the
            // 500 m tolerance.
            do {
                Location.distanceBetween(center.latitude, center.longitude, center.latitude, center.longitude + assumedLngDiff, distance);
                // Positive means the guess reaches past the target edge, negative means short of
                // it.
                float distanceDiff = distance[0] - lngDistanceInMeters;
                if (distanceDiff < 0) {
                    if (!foundMax) {
                        foundMinLngDiff = assumedLngDiff;
                        assumedLngDiff *= 2;
                    } else {
                        // Step up by half the gap above the last short guess, then make the
                        // current guess the new lower mark.
                        double tmp = assumedLngDiff;
                        assumedLngDiff += (assumedLngDiff - foundMinLngDiff) / 2;
                        foundMinLngDiff = tmp;
                    }
                } else {
                    // Overshoot: move halfway back toward the last short guess, which is still 0
                    // if no guess has been short yet.
                    assumedLngDiff -= (assumedLngDiff - foundMinLngDiff) / 2;
                    foundMax = true;
                }
            } while (Math.abs(distance[0] - lngDistanceInMeters) > lngDistanceInMeters * ACCURACY);
            // The same offset is used east and west, so the box is symmetric in longitude.
            LatLng east = new LatLng(center.latitude, center.longitude + assumedLngDiff);
            builder.include(east);
            LatLng west = new LatLng(center.latitude, center.longitude - assumedLngDiff);
            builder.include(west);
        }
        {
            // North edge: same search along the meridian, moving latitude up.
            boolean foundMax = false;
            double foundMinLatDiff = 0;
            double assumedLatDiff = ASSUMED_INIT_LATLNG_DIFF;
            do {
                // The guess is added to the latitude without clamping, so near a pole the target
                // point can pass 90°.
                Location.distanceBetween(center.latitude, center.longitude, center.latitude + assumedLatDiff, center.longitude, distance);
                float distanceDiff = distance[0] - latDistanceInMeters;
                if (distanceDiff < 0) {
                    if (!foundMax) {
                        foundMinLatDiff = assumedLatDiff;
                        assumedLatDiff *= 2;
                    } else {
                        double tmp = assumedLatDiff;
                        assumedLatDiff += (assumedLatDiff - foundMinLatDiff) / 2;
                        foundMinLatDiff = tmp;
                    }
                } else {
                    assumedLatDiff -= (assumedLatDiff - foundMinLatDiff) / 2;
                    foundMax = true;
                }
            } while (Math.abs(distance[0] - latDistanceInMeters) > latDistanceInMeters * ACCURACY);
            LatLng north = new LatLng(center.latitude + assumedLatDiff, center.longitude);
            builder.include(north);
        }
        {
            // South edge is searched on its own rather than mirrored from the north offset.
            boolean foundMax = false;
            double foundMinLatDiff = 0;
            double assumedLatDiff = ASSUMED_INIT_LATLNG_DIFF;
            do {
                // Measures from the center to a point the same number of degrees south.
                Location.distanceBetween(center.latitude, center.longitude, center.latitude - assumedLatDiff, center.longitude, distance);
                float distanceDiff = distance[0] - latDistanceInMeters;
                if (distanceDiff < 0) {
                    if (!foundMax) {
                        foundMinLatDiff = assumedLatDiff;
                        assumedLatDiff *= 2;
                    } else {
                        double tmp = assumedLatDiff;
                        assumedLatDiff += (assumedLatDiff - foundMinLatDiff) / 2;
                        foundMinLatDiff = tmp;
                    }
                } else {
                    assumedLatDiff -= (assumedLatDiff - foundMinLatDiff) / 2;
                    foundMax = true;
                }
            } while (Math.abs(distance[0] - latDistanceInMeters) > latDistanceInMeters * ACCURACY);
            // With east, west, north and south included, the builder yields the smallest box that
            // holds all four points.
            LatLng south = new LatLng(center.latitude - assumedLatDiff, center.longitude);
            builder.include(south);
        }
        // Both callers store the result in bounds for the next prediction request.
        return builder.build();
    }

    /**
     * Present for the ResultCallback interface; predictions arrive through GetPredictions instead.
     */
    @Override
    public void onResult(@NonNull AutocompletePredictionBuffer autocompletePredictionBuffer) {

    }

    /**
     * Once the map exists it loads, then the location layer and a jump to the last fix are set up.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setAllGesturesEnabled(true);
        // onMapLoaded later sets mapLoaded and runs fetchLocation.
        map.setOnMapLoadedCallback(this);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Every time the camera stops, its target is reverse-geocoded into the fields Done sends,
        // which makes panning the map the way to pick a point.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                map.getUiSettings().setScrollGesturesEnabled(true);
                // The camera target is the screen center, the point the user has panned to.
                LatLng latLng = map.getCameraPosition().target;
                try {
                    // Reverse geocoding is synchronous here; an IOException is only logged and
                    // leaves the previous fields unchanged.
                    List<android.location.Address> list = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    if (list != null && list.size() != 0) {
                        countryName = list.get(0).getCountryName();
                        address = list.get(0).getAddressLine(0);
                        city = list.get(0).getLocality();
                        region = list.get(0).getSubAdminArea();
                        street = list.get(0).getFeatureName();
                        longitude = list.get(0).getLongitude();
                        latitude = list.get(0).getLatitude();
                        // Narrows later prediction searches to about 1 km each way around the new
                        // point.
                        bounds = boundsWithCenterAndLatLngDistance(new LatLng(latitude, longitude), 2000f, 2000f);

                        // Flag "0" puts the nearest matching suggestion's text into the search
                        // box.
                        new GetPredictions().execute(address, "0");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        });




        // The permission request or the last-location jump happens once the map is set up.
        enableMyLocation();
    }
    /**
     * Without fine location it asks for it; with it, it turns on the map's my-location layer and
     * animates to the fused provider's last fix.
     */
    private void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            // The map is checked because the permission callback can arrive before onMapReady has
            // set it.
            if (map != null) {
                // Access to the location has been granted to the app.
                map.setMyLocationEnabled(true);
                // Get the current location of the device and set the position of the map.

                FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
                // Passing the activity ties the listener to its lifecycle, so it is dropped once
                // the activity stops.
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // No cached fix leaves the camera where it is.
                        if (location == null) return;
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 19);
                        map.animateCamera(cameraUpdate);
                    }
                });
            }
        }
    }

    /**
     * Handles only this screen's request code and checks the live permission state instead of
     * grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes are left alone.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        // On a grant, enableMyLocation is called again, which now takes the enabled branch.
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Enable the my location layer if the permission has been granted.
            enableMyLocation();
        } else {
            // Tell the user that location access is needed.
            Toast.makeText(mContext, R.string.you_should_allow_location_access, Toast.LENGTH_LONG).show();
        }
    }
}
