/*
 * Backs a list view of Feature items. Each feature's name key is mapped to a display label and an
 * icon resource from FeaturesConstants. Rows are inflated from feature_item only when no recycled
 * view is given.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.constant.FeaturesConstants;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.ui.FFTextView;

public class FeaturesListAdapter extends ArrayAdapter<Feature> {

    public FeaturesListAdapter(Context context, ArrayList<Feature> features) {
        // Passes 0 as the resource id because getView inflates its own layout.
        super(context, 0, features);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.feature_item, parent, false);
        }

        Feature feature = getItem(position);
        // Keys that do not match keep a null name and image 0, which clears the text and image on
        // a recycled row.
        String name = null;
        int image = 0;

        if (feature != null && feature.getName() != null) {
            // The String switch is case-sensitive, so "Valet" falls through with no label.
            switch (feature.getName()) {
                case "valet":
                    name = "Valet Parking";
                    image = FeaturesConstants.VALET_ICON;
                    break;
                case "door_access":
                    name = "Door Access";
                    image = FeaturesConstants.DOOR_ICON;
                    break;
            }
        }

        FFTextView featureName = (FFTextView) convertView.findViewById(R.id.textView_feature_name);
        ImageView featureImage = (ImageView) convertView.findViewById(R.id.imageView_feature_image);
        featureName.setText(name);
        featureImage.setImageResource(image);

        return convertView;
    }

}
