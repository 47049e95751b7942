/*
 * A base for screens built from a list of dynamic fields. Subclasses implement getDynamicFields,
 * which postGUI calls; drawDynamicFields turns whatever dynamicFields holds into views inside one
 * DynamicFieldLayout, and field values are read back from it as JSON. Image and location fields
 * hand off to other screens. onActivityResult routes their results back by request code: a picked
 * image goes to the field view remembered at the click, and coordinates go into the location
 * field.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.List;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.DynamicFields.DynamicField;
import mobi.ixtevan.raylibrary.object.DynamicFields.LocationField;
import mobi.ixtevan.raylibrary.view.DynamicFieldView.DynamicFieldLayout;
import mobi.ixtevan.raylibrary.view.DynamicFieldView.DynamicFieldView;
import mobi.ixtevan.raylibrary.view.DynamicFieldView.DynamicFieldViewFactory;
import mobi.ixtevan.raylibrary.view.DynamicFieldView.RayFieldsViewDelegate;
import mobi.ixtevan.raylibrary.view.DynamicFieldView.RayImageFieldView;
import mobi.ixtevan.raylibrary.view.DynamicFieldView.RayLocationFieldView;

public abstract class DynamicActivity extends RayBaseActivity implements RayFieldsViewDelegate {

    /**
     * Request code under which location results return; the latitude and longitude in that result
     * update the location field.
     */
    public static final int REQUEST_CODE = 111;
    /**
     * Request code for the media picker started by didClickAddImage.
     */
    static final int RESULT_IMAGE_PICKER = 444;
    public String title;
    public List<DynamicField> dynamicFields;
    public DynamicFieldLayout dynamicFieldLayout;
    private RelativeLayout dynamicLayout;
    public double longitude;
    public double latitude;
    /**
     * Read from the "is_editable" extra and false when that extra is absent; setEditable changes
     * it, but the change only takes effect on the next drawDynamicFields.
     */
    private boolean isEditable;
    /**
     * The image field waiting for a picker result; it is set on click and cleared once the result
     * is delivered, so a later result cannot reach it.
     */
    RayImageFieldView currentImageFieldView;
    public File output;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        isEditable = getIntent().getBooleanExtra("is_editable", false);
        title = getIntent().getStringExtra("title");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        dynamicLayout = (RelativeLayout) findViewById(R.id.dynamic_layout);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        getDynamicFields();
    }

    public abstract void getDynamicFields();

    /**
     * Clears the container first, so calling it again replaces the old views. With null
     * dynamicFields the container stays empty and dynamicFieldLayout keeps its previous value.
     */
    public void drawDynamicFields() {
        dynamicLayout.removeAllViews();
        if (dynamicFields != null) {
            dynamicLayout.removeAllViews();
            List<DynamicFieldView> dynamicFieldViews = DynamicFieldViewFactory.getInstance().getDynamicView(mContext, dynamicFields, isEditable, false, this);
            dynamicFieldLayout = new DynamicFieldLayout(mContext);
            dynamicFieldLayout.addDynamicViews(dynamicFieldViews);
            dynamicLayout.addView(dynamicFieldLayout);
        }
    }

    /**
     * Returns null until drawDynamicFields has built a layout.
     */
    public JSONArray collectFieldsValues() {
        if (dynamicFieldLayout != null) {
            return dynamicFieldLayout.getJsonFieldValues();
        }
        return null;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public void hideDynamcLayout() {
        dynamicLayout.setVisibility(View.GONE);
    }

    public RelativeLayout getDynamicLayout() {
        return dynamicLayout;
    }

    /**
     * Needs drawDynamicFields to have run with fields, since dynamicFieldLayout is null otherwise.
     */
    public boolean checkIfAllFieldsFilled() {
        return dynamicFieldLayout.isAllFieldsFilled();
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_dynamic_layout;
    }

    @Override
    public void didClickAddImage(RayImageFieldView imageFieldView) {
        currentImageFieldView = imageFieldView;
        Intent mediaPickerActivityIntent = new Intent(mContext, RayMediaPickerActivity.class);
        mediaPickerActivityIntent.putExtra("is_editable", true);
        // The picker gets its button labels as extras whose key and value are both the localized
        // string.
        mediaPickerActivityIntent.putExtra(getResources().getString(R.string.take_photo), getResources().getString(R.string.take_photo));
        mediaPickerActivityIntent.putExtra(getResources().getString(R.string.choose_photo), getResources().getString(R.string.choose_photo));
        mediaPickerActivityIntent.putExtra(getResources().getString(R.string.cancel), getResources().getString(R.string.cancel));
        startActivityForResult(mediaPickerActivityIntent, RESULT_IMAGE_PICKER);
    }

    private void setUpLocationButton() {
        RayLocationFieldView locationFieldView = (RayLocationFieldView) dynamicFieldLayout.getLocationView();
        LocationField locationField = (LocationField) (locationFieldView.getDynamicField());
        locationField.setLatitude(latitude);
        locationField.setLongitude(longitude);
        locationFieldView.setLocationField(locationField);
        // Coordinates are cut, not rounded, to two decimals: 12.3456 shows as "12.34", 12.349 as
        // "12.34", and 5.0 as "5.0"; the pair is displayed as "lat, long".
        String latitudeString = getCoordinateWith2DecimalPlaces(latitude);
        String longitudeString = getCoordinateWith2DecimalPlaces(longitude);
        locationFieldView.textViewLatLong.setText(latitudeString + ", " + longitudeString);
        locationFieldView.textViewLatLong.setVisibility(View.VISIBLE);

    }

    private String getCoordinateWith2DecimalPlaces(Double coodinate) {
        // Splits the Double.toString output at the dot into whole and fractional parts; the whole
        // part keeps its sign, e.g. -0.5 gives "-0" and "5", which are rebuilt as "-0.5".
        String coordinateStringArr[] = coodinate.toString().split("\\.");
        String coordinateStringDecimalNum = coordinateStringArr[1];
        String coordinate2DecimalPlaces = coordinateStringArr[0] + ".";
        // keeps at most two decimal digits; shorter fractions are kept as they are
        for (int i = 0; i < 2 && i < coordinateStringDecimalNum.length(); i++) {
            coordinate2DecimalPlaces = coordinate2DecimalPlaces + coordinateStringDecimalNum.charAt(i);
        }

        return coordinate2DecimalPlaces;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Missing extras default to 0 for both coordinates.
                longitude = data.getDoubleExtra("longitude", 0);
                latitude = data.getDoubleExtra("latitude", 0);
                setUpLocationButton();
            }
        } else if (requestCode == RESULT_IMAGE_PICKER && resultCode == RESULT_OK) {
            // Either path defaults to an empty string when the picker omits it.
            String fileServerPath = "";
            if (data.hasExtra("pathServer")) {
                fileServerPath = data.getStringExtra("pathServer");
            }
            String fileLocalPath = "";
            if (data.hasExtra("pathLocal")) {
                fileLocalPath = data.getStringExtra("pathLocal");
            }

            RayImageFieldView imageFieldView = currentImageFieldView;
            if (imageFieldView != null) {
                imageFieldView.uploadDone(fileLocalPath, fileServerPath);
                currentImageFieldView = null;
            }
        }
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
