/*
 * Shows a Google map centred either on a preset coordinate from the intent or on the device's last
 * known location, and in edit mode lets the user pick a point and return it. preGUI chooses the
 * starting coordinate. GUI hides the send button unless editing is allowed and requests the map
 * asynchronously. onMapReady installs the listeners and calls enableMyLocation, which either asks
 * for location permission or reads the last fix. latitude, longitude and currentLocation are
 * shared by all these callbacks and by the send button, which returns them as the result.
 */
package mobi.ixtevan.raylibrary.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.DynamicFields.LocationField;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;

public class MapActivity extends RayBaseActivity
        implements GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener,
        OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback {


    private GoogleMap mMap;
    private boolean mPermissionDenied = false;
    private double latitude;
    private double longitude;
    /**
     * True while no preset coordinate was given. latitude and longitude then come from the last
     * known fix, a tap or a click on the location dot.
     */
    private boolean currentLocation = true;
    private Button sendButton;
    private LocationField locationField;
    private boolean isEditable;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        // Both coordinates arrive as strings and are parsed. "extralng" must accompany "extralat",
        // or parsing a missing value throws.
        if (getIntent().hasExtra("extralat")) {
            currentLocation = false;
            latitude = Double.parseDouble(getIntent().getStringExtra("extralat"));
            longitude = Double.parseDouble(getIntent().getStringExtra("extralng"));
        }

        // A LocationField overrides the string extras, but only when both of its coordinates are
        // non-null; otherwise the earlier values are kept.
        if (getIntent().hasExtra("values")) {
            locationField = (LocationField) getIntent().getSerializableExtra("values");
            if (locationField.getLatitude() != null && locationField.getLongitude() != null) {
                currentLocation = false;
                latitude = locationField.getLatitude();
                longitude = locationField.getLongitude();
            }
        }

        // Defaults to false, giving a read-only map with no send button and no tap selection.
        isEditable = getIntent().getBooleanExtra("isEdit", false);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        sendButton = (Button) findViewById(R.id.sendButton);
        // The button stays hidden when not editable, even though postGUI still attaches its click
        // handler.
        if (!isEditable)
            sendButton.setVisibility(View.GONE);
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);
        if (mapFragment != null)
            mapFragment.getMapAsync(this);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result carries the same coordinates as doubles under two pairs of keys. With
                // no fix, tap or preset, both are still 0.0.
                Intent intent = new Intent();

                intent.putExtra("extralat", latitude);
                intent.putExtra("extralng", longitude);

                intent.putExtra("longitude", longitude);
                intent.putExtra("latitude", latitude);

                // The LocationField that was passed in is updated and returned, so the caller
                // receives its other data unchanged.
                if (locationField != null) {
                    locationField.setLatitude(latitude);
                    locationField.setLongitude(longitude);
                    intent.putExtra("locationField", locationField);
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_mymap;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
        // Called here because location can only be shown once mMap exists; enableMyLocation skips
        // the map work while mMap is null.
        enableMyLocation();

        if (isEditable) {
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    latitude = latLng.latitude;
                    longitude = latLng.longitude;
                    mMap.clear();
                    mMap.addMarker(new MarkerOptions().position(latLng));
                }
            });
        }
    }

    /**
     * Enables the My Location layer if the fine location permission has been granted,
     * otherwise requests it.
     */
    private void enableMyLocation() {
        // When permission is missing the request is sent and nothing else happens.
        // onRequestPermissionsResult calls this method again if permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        } else if (mMap != null) {
            // Access to the location has been granted to the app.
            mMap.setMyLocationEnabled(true);

            FusedLocationProviderClient fusedLocationProviderClient =
                    LocationServices.getFusedLocationProviderClient(this);

            // Binding the listener to the activity ties the callback to its lifecycle.
            // getLastLocation can deliver null when no fix has been recorded.
            fusedLocationProviderClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            LatLng currentLatLng = null;

                            // A preset coordinate takes precedence over the device fix. For
                            // example, extras 33.89 and 35.50 centre the map there even when a fix
                            // exists.
                            if (currentLocation) {
                                if (location != null) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();

                                    currentLatLng = new LatLng(latitude, longitude);
                                }
                            } else {
                                currentLatLng = new LatLng(latitude, longitude);
                            }

                            // No last known location yet
                            if (currentLatLng == null)
                                return;

                            markerOptions.position(currentLatLng);
                            mMap.addMarker(markerOptions);

                            // Zoom 19 is a close, street-level view; the same level is used for
                            // clicks on the location dot and for the preset marker.
                            CameraUpdate location2 = CameraUpdateFactory.newLatLngZoom(
                                    currentLatLng, 19);
                            mMap.animateCamera(location2);
                        }
                    });
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false keeps the map's default handling, which moves the camera to the user's
        // location.
        return false;
    }

    @Override
    public void onMyLocationClick(Location location) {
        // Clicking the location dot makes it the selected coordinate and re-centres the map
        // without adding a marker.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        CameraUpdate location2 = CameraUpdateFactory.newLatLngZoom(
                new LatLng(latitude, longitude), 19);
        mMap.animateCamera(location2);
    }

    /**
     * Callback for the result from requesting the location permission.
     * Enables the My Location layer if granted, otherwise informs the user.
     *
     * @param requestCode  The request code passed when requesting the permission.
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE)
            return;

        // The current permission state is checked directly rather than read from grantResults.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
            enableMyLocation();
        else {
            Toast.makeText(mContext, R.string.you_should_allow_location_access, Toast.LENGTH_LONG).show();
            // When permission is denied, enableMyLocation never places a marker, so a preset
            // coordinate is drawn here instead.
            if (!currentLocation && mMap != null) {
                LatLng presetLatLng = new LatLng(latitude, longitude);
                mMap.addMarker(new MarkerOptions().position(presetLatLng));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(presetLatLng, 19));
            }
        }

    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

    /**
     * Request code for location permission request.
     *
     * @see #onRequestPermissionsResult(int, String[], int[])
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
}
