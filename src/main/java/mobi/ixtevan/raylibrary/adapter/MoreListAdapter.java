/*
 * Supplies rows for a list of features, with one settings row appended after them. getView reuses
 * or inflates an item_more row. It then fills the row either from the Feature at that position or,
 * for the last position, with the settings label and icon. A feature's icon comes from its URL
 * when one is set; otherwise its name is mapped to a built-in icon constant.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.constant.FeaturesConstants;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class MoreListAdapter extends ArrayAdapter<Feature> {
    public MoreListAdapter(Context context, ArrayList<Feature> features) {
        // The resource id 0 is never used for inflation, because getView inflates item_more
        // itself.
        super(context, 0, features);
    }

    // One extra row at the end for settings
    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Check if an existing view is being recycled, otherwise inflate the view
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_more, parent, false);
        }

        // super.getCount() is the number of features, so positions below it are features and the
        // position equal to it is settings. For example, 5 features give positions 0 to 4 as
        // features and 5 as settings. Both branches set the icon and the label, so a recycled view
        // never keeps the previous row's content.
        if (position < super.getCount()) {
            // Populate the data into the template view using the data object
            Feature feature = getItem(position);

            String name = feature.getDisplayName();

            String iconUrl = feature.getIcon();
            // A non-empty icon URL takes priority over the name mapping below.
            if (iconUrl != null && !iconUrl.isEmpty()) {
                ((FFImageView)view.findViewById(R.id.img_feature_icon)).setImageUrl(iconUrl);
            } else {

                // This stays 0 when the name matches no case. setImageResource(0) then shows no
                // image, which also clears an icon left on a recycled row.
                int featureIcon = 0;

                // A switch on a String compares with equals, so names must match exactly,
                // including case. A null name throws NullPointerException here.
                switch (feature.getName()) {
                    case "news":
                        featureIcon = FeaturesConstants.NEWS_ICON;
                        break;
                    case "polls_surveys":
                        featureIcon = FeaturesConstants.POLLS_ICON;
                        break;
                    case "one_to_one_chat":
                        featureIcon = FeaturesConstants.OTO_ICON;
                        break;
                    case "group_chats":
                        featureIcon = FeaturesConstants.GROUP_CHATS_ICON;
                        break;
                    case "frequent_contacts":
                        featureIcon = FeaturesConstants.FREQUENT_CONTACTS_ICON;
                        break;
                    case "external_links":
                        featureIcon = FeaturesConstants.EXTERNAL_LINKS_ICON;
                        break;
                    case "mentor_profiles":
                        featureIcon = FeaturesConstants.MENTOR_PROFILE_ICON;
                        break;
                    case "group_profiles":
                        featureIcon = FeaturesConstants.GROUP_PROFILE_ICON;
                        break;
                    case "dues":
                        featureIcon = FeaturesConstants.DUES_ICON;
                        break;
                    case "events":
                        featureIcon = FeaturesConstants.EVENTS_ICON;
                        break;
                    case "tasks":
                        featureIcon = FeaturesConstants.TASKS_ICON;
                        break;
                    case "room_booking":
                        featureIcon = FeaturesConstants.ROOM_BOOKING_ICON;
                        break;
                    case "food_delivery_2":
                        featureIcon = FeaturesConstants.FOOD_DELIVERY_ICON;
                        break;
                    case "visitor_registration":
                        featureIcon = FeaturesConstants.REGISTOR_VISITOR_ICON;
                        break;
                    case "handyman_service":
                        featureIcon = FeaturesConstants.HANDYMAN_ICON;
                        break;
                    case "feedback":
                        featureIcon = FeaturesConstants.FEEDBACK_ICON;
                        break;
                    // "directory" and "all_contacts" both map to the contacts icon.
                    case "directory":
                        featureIcon = FeaturesConstants.CONTACTS_ICON;
                        break;
                    case "all_contacts":
                        featureIcon = FeaturesConstants.CONTACTS_ICON;
                        break;
                        case "deals":
                        featureIcon = FeaturesConstants.DEALS_ICON;
                        break;
                    case "leave_request":
                        featureIcon = FeaturesConstants.LEAVE_REQUEST_ICON;
                        break;
                }

                ((FFImageView) view.findViewById(R.id.img_feature_icon)).setImageResource(featureIcon);
            }

            ((FFTextView) view.findViewById(R.id.lbl_feature_name)).setText(name);
        } else {
            ((FFTextView) view.findViewById(R.id.lbl_feature_name)).setText(R.string.settings);
            ((FFImageView) view.findViewById(R.id.img_feature_icon)).setImageResource(R.drawable.settings_a);
        }

        // Return the completed view to render on screen
        return view;
    }
}
