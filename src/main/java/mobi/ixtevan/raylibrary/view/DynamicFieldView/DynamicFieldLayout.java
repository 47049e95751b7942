/*
 * Stacks a list of field views vertically and collects their input. addDynamicViews stores the
 * list and adds each view. For an editable field that is flagged to open a screen, it also sets a
 * row click that starts that screen, and the last such field becomes locationView.
 * isAllFieldsFilled, getFieldValues and getJsonFieldValues read the stored list, so
 * addDynamicViews must run first. Non-admin clicks start the screen for a result through the
 * hosting activity, so the context given to the constructor must be an Activity.
 */
package mobi.ixtevan.raylibrary.view.DynamicFieldView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.raylibrary.object.DynamicFields.LocationField;
import mobi.ixtevan.raylibrary.object.FieldValue;

public class DynamicFieldLayout extends LinearLayout {

    /**
     * Request code passed to startActivityForResult, so the host activity's result handler can
     * match the returning location screen.
     */
    public static final int REQUEST_CODE = 111;
    private Context mContext;
    private List<DynamicFieldView> dynamicFieldViews;
    private Activity baseActivity;
    private RayLocationFieldView locationView;

    public DynamicFieldLayout(Context context) {
        super(context);
        mContext = context;
        // The cast throws ClassCastException if the layout is built with a context that is not an
        // Activity.
        baseActivity = (Activity) mContext;

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(params);
    }

    public void addDynamicViews(List<DynamicFieldView> dynamicFieldViews){
        this.dynamicFieldViews = dynamicFieldViews;
        for (final DynamicFieldView dynamicFieldView : dynamicFieldViews){
            if (dynamicFieldView.activityClick && dynamicFieldView.activity != null){
                //LOCATION FIELD ONLY
                final RayLocationFieldView rowLocationView = (RayLocationFieldView) dynamicFieldView;
                locationView = rowLocationView;
                final boolean isEdit = locationView.isEditable();
                if(isEdit){
                    dynamicFieldView.getRow().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!rowLocationView.isAdmin()) {
                                // Reassigned at click time, so getLocationView returns the row
                                // that was actually tapped when several such rows exist.
                                locationView = rowLocationView;
                                Intent intent = new Intent(getContext(), dynamicFieldView.activity);
                                intent.putExtra("values", dynamicFieldView.getDynamicField());
                                intent.putExtra("isEdit", rowLocationView.isEditable());
                                // Started through the activity so the result comes back to it,
                                // tagged with REQUEST_CODE.
                                baseActivity.startActivityForResult(intent, REQUEST_CODE);
                            }
                            else{
                            LocationField dynamicField = (LocationField) rowLocationView.getDynamicField();
                            Intent intent = new Intent(getContext(), dynamicFieldView.activity);
                            // Coordinates are sent as strings, built by concatenating each number
                            // with an empty string.
                            intent.putExtra("extralat", dynamicField.getLatitude()+"");
                            intent.putExtra("extralng", dynamicField.getLongitude()+"");
                            getContext().startActivity(intent);
                            }
                        }
                    });
                }
            }
            // Every view is added, whether or not it got a click listener.
            addView(dynamicFieldView);
        }
    }

    public boolean isAllFieldsFilled(){
        boolean isAllFieldsFilled = true;
        for (DynamicFieldView dynamicFieldView : dynamicFieldViews){
            // Fields whose title is exactly "email" are left out of the check.
            if(!dynamicFieldView.getDynamicField().getTitle().equals("email")) {
                // isValueValid returns true for a required, non-admin field that is not filled,
                // and it also colours that title red. One such field makes the result false. The
                // loop still visits every field, so every missing title is marked.
                if (dynamicFieldView.isValueValid())
                    isAllFieldsFilled = false;
            }
        }

        return isAllFieldsFilled;
    }

    public List<FieldValue> getFieldValues(){
        List<FieldValue> fieldValues = new ArrayList<>();
        for (DynamicFieldView dynamicFieldView : dynamicFieldViews){
            // Static fields give no value and are left out of the list.
            if(!dynamicFieldView.isStatic()){
                fieldValues.add(dynamicFieldView.getFieldValue());
            }
        }
        return fieldValues;
    }

    public JSONArray getJsonFieldValues(){
        JSONArray jsonArray = new JSONArray();
        // Each value becomes one JSON object, in the same order as the views.
        for(FieldValue fieldValue : getFieldValues()){
            jsonArray.put(fieldValue.getJsonObject());
        }
        return jsonArray;
    }

    public View getLocationView() {
        return locationView;
    }
}
