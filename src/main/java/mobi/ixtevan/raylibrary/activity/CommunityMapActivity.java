/*
 * Shows one community location on a Google map, together with the company name, icon, address text
 * and location image taken from the launching Intent. When the map is ready, onMapReady stores it
 * in a static field, enables the my-location layer if allowed, parses the coordinates, places and
 * styles a single "company" marker and moves the camera to it. Each later step checks whether the
 * marker exists, so a bad coordinate string leaves the map without a marker and does not stop the
 * screen. A text link opens the coordinates in an external maps app through a geo URI, and the
 * location image opens CommunityLocationImageActivity.
 */
package mobi.ixtevan.raylibrary.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.Location;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFTextView;

public class CommunityMapActivity extends RayBaseActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the runtime location permission request made in
     * checkMapPermissionAndSetLocation.
     */
    private static final int REQUEST_CODE_MAP_ASK_PERMISSIONS = 101;
    private String companyName;
    private String companyImage;
    private RoundedImageView companyLocationImageView;
    /**
     * Stays null until setLocations parses both coordinates, and stays null if parsing fails,
     * which is what addMarkers checks.
     */
    private LatLng companyLocationLatLng;
    /**
     * Holds at most the key "company"; addIcons and animateCamera test for that key rather than
     * for the coordinates.
     */
    private HashMap<String, Marker> markers;
    private RoundedImageView companyIconImageView;
    private FFTextView companyNameTextView;
    private FFTextView locationTextView;
    private FFTextView openGoogleMapTextView;
    private Location locationObject;
    /**
     * Static, so every instance of this activity shares it and the map that became ready last is
     * the one stored.
     */
    static GoogleMap map;
    GoogleApiClient mGoogleApiClient;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        companyName = getIntent().getStringExtra("company_name");
        companyImage = getIntent().getStringExtra("company_icon");
        // Read once here; postGUI and the click listeners use this object for the image URL,
        // coordinates and address text.
        locationObject = (Location) getIntent().getSerializableExtra("location_object");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview))
                .getMapAsync(this);
        markers = new HashMap<>();

        companyIconImageView = (RoundedImageView) findViewById(R.id.imageView_company_icon);
        companyNameTextView = (FFTextView) findViewById(R.id.textView_company_name);
        locationTextView = (FFTextView) findViewById(R.id.textView_company_location);
        openGoogleMapTextView = (FFTextView) findViewById(R.id.textView_open_in_google_map);
        companyLocationImageView = (RoundedImageView) findViewById(R.id.imageView_company_location);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // The client is built only once per instance and connected only when it is not already
        // connected; its connection callbacks below do nothing.
        if (mGoogleApiClient == null) {
            buildGoogleApiClient();
        }
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        companyNameTextView.setText(companyName);
        // Only the address text is guarded by this null check; the lines after it read
        // locationObject directly.
        if (locationObject != null) {
            locationTextView.setText(String.format("%s %s", locationObject.getLocationName(),
                    locationObject.getDirections()));
        }
        companyIconImageView.setImageUrl(companyImage);
        companyLocationImageView.setImageUrl(locationObject.getLocationImage());
        setListener();
    }

    private void setListener() {
        openGoogleMapTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double lat;
                double lon;
                try {
                    // Coordinates are stored as strings, so a value such as "40.5" parses while
                    // text like "n/a" throws and ends the click with a toast.
                    lat = Double.valueOf(locationObject.getLatitude());
                    lon = Double.valueOf(locationObject.getLongitude());
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, R.string.the_location_is_misconfigured, Toast.LENGTH_LONG).show();
                    return;
                }
                String label = companyName;
                // Example: lat 40.5, lon -3.7 and label "Main" give
                // geo:40.5,-3.7?q=40.5%2C-3.7(Main)&z=16. Uri.encode escapes the comma but leaves
                // the parentheses, and z=16 asks for a street-level zoom.
                String uriBegin = "geo:" + lat + "," + lon;
                String query = lat + "," + lon + "(" + label + ")";
                String encodedQuery = Uri.encode(query);
                String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
                Uri uri = Uri.parse(uriString);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        companyLocationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommunityLocationImageActivity.class);
                // Passes the image URL under the key that CommunityLocationImageActivity reads in
                // preGUI.
                intent.putExtra("location_image", locationObject.getLocationImage());
                startActivity(intent);
            }
        });
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.location), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_community_map;
    }

    private void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored first because every helper called below reads the static field. The
        // helpers run in this order because addIcons and animateCamera need the marker that
        // addMarkers creates from the coordinates setLocations parsed.
        map = googleMap;
        checkMapPermissionAndSetLocation();
        map.getUiSettings().setAllGesturesEnabled(true);
        setLocations();
        addMarkers();
        addIcons();
        animateCamera();
        setMarkerListener();
    }

    /**
     * From API 23 the my-location layer is enabled if either fine or coarse permission is held. If
     * neither is held, the code only sends a request and leaves the layer off during this call.
     * Below API 23 the layer is enabled directly.
     */
    private void checkMapPermissionAndSetLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_MAP_ASK_PERMISSIONS);
            } else {
                map.setMyLocationEnabled(true);
            }
        } else {
            map.setMyLocationEnabled(true);
        }
    }

    /**
     * On a parse failure a toast is shown and companyLocationLatLng keeps its previous value,
     * which is null on first use.
     */
    private void setLocations() {
        try {
            companyLocationLatLng = new LatLng(Double.valueOf(locationObject.getLatitude()),
                    Double.valueOf(locationObject.getLongitude()));
        } catch (NumberFormatException e) {
            Toast.makeText(mContext, R.string.the_location_is_misconfigured, Toast.LENGTH_LONG).show();
        }
    }

    private void addMarkers() {
        // Puts the single marker under the key "company" so the later steps can find it.
        if (map == null || companyLocationLatLng == null) return;
        markers.put("company", map.addMarker(new MarkerOptions().position(companyLocationLatLng)));
    }

    private void addIcons() {
        // no marker when the location could not be parsed
        if (!markers.containsKey("company")) return;
        BitmapDescriptor iconPoi = BitmapDescriptorFactory.fromResource(R.drawable.pin_location);
        markers.get("company").setIcon(iconPoi);
    }

    private void animateCamera() {
        if (!markers.containsKey("company")) return;

        // Zoom 100 is above any zoom level the map allows, so the camera goes to the closest zoom
        // the map supports.
        CameraUpdate center =
                CameraUpdateFactory.newLatLngZoom(markers.get("company").getPosition(), 100);
        map.animateCamera(center);
    }

    private void setMarkerListener() {
        // Returning true consumes the click, so the default marker behaviour such as the info
        // window does not run and only this camera move happens.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 100);
                map.animateCamera(center);
                return true;
            }
        });
    }
}
