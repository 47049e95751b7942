/*
 * Shows a location field as a "lat, long" label cut to two decimals. Stored values are read into
 * the LocationField and written back out in the same three-entry shape. initEditable parses
 * entries 1 and 2 of the stored values as latitude and longitude, copies them into locationField
 * and formats the label. getFieldValue rebuilds ["", lat, lng] from locationField, so stored and
 * submitted values share one layout. Read-only fields that have a location open MapActivity with
 * the coordinates when tapped, and setLocationField swaps in a new field and refreshes the label.
 */
package mobi.ixtevan.raylibrary.view.DynamicFieldView;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.MapActivity;
import mobi.ixtevan.raylibrary.object.DynamicFields.DynamicField;
import mobi.ixtevan.raylibrary.object.DynamicFields.LocationField;
import mobi.ixtevan.raylibrary.object.FieldValue;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class RayLocationFieldView extends LocationFieldView {

    private boolean isEditable;
    private LocationField locationField;
    private boolean showIcons;

    public RayLocationFieldView(Context context) {
        super(context);
    }

    public RayLocationFieldView(Context context, LocationField locationField, boolean isEditable,
                                boolean showIcons, Class activity, boolean activityClick) {
        super(context);
        // activity and activityClick are inherited fields, set here before init runs.
        this.activity = activity;
        this.activityClick = activityClick;
        this.isEditable = isEditable;
        this.locationField = locationField;
        this.showIcons = showIcons;
        init();
    }

    @Override
    public FieldValue getFieldValue() {
        ArrayList<String> values = new ArrayList<>();
        // A null or zero latitude is treated as no location, so an empty list is sent; otherwise
        // an empty first entry precedes latitude and longitude.
        if (locationField.getLatitude() != null && locationField.getLatitude() != 0) {
            values.add("");
            values.add(locationField.getLatitude() + "");
            values.add(locationField.getLongitude() + "");
        }
        return new FieldValue(locationField.getFieldId(), values);
    }

    @Override
    protected void initEditable() {
        Drawable drawable = getResources().getDrawable(R.drawable.bordered_gray);
        locationLayout.setBackground(drawable);

        if (isEditable) {
            // Only values with exactly three entries are read; entry 0 is ignored, and entries 1
            // and 2 hold latitude and longitude.
            if (locationField.getValue() != null && locationField.getValue().getSingleValues().size() == 3) {
                try {
                    Double latitude = Double.parseDouble(locationField.getValue().getSingleValues().get(1).getValueField());
                    Double longitude = Double.parseDouble(locationField.getValue().getSingleValues().get(2).getValueField());
                    setLocationValue(latitude, longitude);
                    setLocationTextValue(latitude, longitude);
                } catch (NumberFormatException e) {
                    // An unparsable coordinate skips both storing the location and showing the
                    // label.
                    e.printStackTrace();
                }
            } else {
                // Editable fields with no stored location show no label until one is set.
                textViewLatLong.setVisibility(GONE);
            }
        } else {
            if (locationField.getValue() != null && locationField.getValue().getSingleValues().size() == 3) {
                try {
                    Double latitude = Double.parseDouble(locationField.getValue().getSingleValues().get(1).getValueField());
                    Double longitude = Double.parseDouble(locationField.getValue().getSingleValues().get(2).getValueField());
                    setLocationValue(latitude, longitude);
                    setLocationTextValue(latitude, longitude);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                // Read-only fields with no location show a literal NA label.
                textViewLatLong.setText("NA");
                textViewLatLong.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setLocationTextValue(final Double latitude, final Double longitude) {

        String latitudeStr = getCoordinateWith2DecimalPlaces(latitude);
        String longitudeStr = getCoordinateWith2DecimalPlaces(longitude);
        textViewLatLong.setText(latitudeStr + ", " + longitudeStr);

        textViewLatLong.setVisibility(View.VISIBLE);

        // Only read-only fields open the map on tap.
        if (!isEditable) {
            locationLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLocation("" + String.valueOf(latitude), "" + String.valueOf(longitude));
                }
            });
        }
    }

    private void setLocationValue(Double latitude, Double longitude) {
        locationField.setLatitude(latitude);
        locationField.setLongitude(longitude);
    }

    /**
     * Truncates rather than rounds, by cutting the decimal part of Double.toString after two
     * digits: 12.3456 gives "12.34", and 5.0 gives "5.0" because only one digit exists.
     */
    private String getCoordinateWith2DecimalPlaces(Double latitude) {
        String latitudeStr = latitude.toString();
        String[] split = latitudeStr.split("\\.");
        StringBuilder latitudeBuilder = new StringBuilder();
        latitudeBuilder.append(split[0] + ".");
        String decimalPart = split[1];
        for (int i = 0; i < 2 && i < decimalPart.length(); i++) {
            latitudeBuilder.append(decimalPart.charAt(i));
        }
        return latitudeBuilder.toString();

    }

    private void showLocation(String latitude, String longitude) {
        Intent intent = new Intent(getContext(), MapActivity.class);
        // The coordinates travel as strings under the extralat and extralng keys.
        intent.putExtra("extralat", latitude);
        intent.putExtra("extralng", longitude);
        getContext().startActivity(intent);
    }


    @Override
    protected FFImageView getVisibleImageView() {
        return visibleImageView;
    }

    @Override
    protected FFImageView getAdminImageView() {
        return adminImageView;
    }

    @Override
    protected FFTextView getTitleTextView() {
        return titleTextView;
    }

    @Override
    public DynamicField getDynamicField() {
        return locationField;
    }

    /**
     * Unlike initEditable, this reads the coordinates straight from the field object, so its
     * latitude and longitude must be non-null; the label is shown even for a latitude of 0.
     */
    public void setLocationField(DynamicField dynamicField) {
        LocationField locationField = (LocationField) dynamicField;
        this.locationField = locationField;
        Double latitude = locationField.getLatitude();
        Double longitude = locationField.getLongitude();
        setLocationValue(latitude, longitude);
        String latitudeStr = getCoordinateWith2DecimalPlaces(latitude);
        String longitudeStr = getCoordinateWith2DecimalPlaces(longitude);
        textViewLatLong.setText(latitudeStr + ", " + longitudeStr);
        textViewLatLong.setVisibility(View.VISIBLE);
    }

    @Override
    protected View getRow() {
        return locationLayout;
    }

    /**
     * Used to check if the view has any values filled
     *
     * @return true if it is filled, false otherwise
     */
    @Override
    public boolean isFilled() {
        // Filled means the coordinate label exists, is visible and has non-empty text.
        return textViewLatLong != null
                && !textViewLatLong.getText().equals("")
                && textViewLatLong.getVisibility() == VISIBLE;
    }

    public boolean isEditable() {
        return isEditable;
    }

    @Override
    public boolean isIconsVisible() {
        return showIcons;
    }
}
