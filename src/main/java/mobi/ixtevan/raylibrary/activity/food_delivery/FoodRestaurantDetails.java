/*
 * Shows a restaurant's details screen for a Restaurant passed in the launching intent under the
 * key "restaurant". preGUI copies the restaurant's fields and parses its opening-hours JSON into
 * TimeOpening entries, GUI binds the views, and postGUI fills them, hides empty sections, wires
 * the phone, web, map and order actions, and builds one row per opening entry. postGUI reads
 * fields set by both earlier steps, so it relies on preGUI and GUI having run first. A collapsed
 * strip shows the active day and an expandable list shows every entry, and toggleWeekDays swaps
 * between the two.
 */
package mobi.ixtevan.raylibrary.activity.food_delivery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.Restaurant;
import mobi.ixtevan.raylibrary.object.TimeOpening;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.HeaderImageView;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.raylibrary.view.SmallStarsDisplay;
import mobi.ixtevan.ui.FFTextView;

import org.json.JSONException;

public class FoodRestaurantDetails extends RayBaseActivity {

    private HeaderImageView imageField;
    private FFTextView nameField, foodTypeField, averageField, ratingCountField, minimumOrderField, deliveryFeeField, locationField,
            webField, phoneField, activeDayLabel, activeHoursLabel, description, descriptionTitle;
    private View locationSeparator, webSeparator;
    private RelativeLayout orderMenu;
    private SmallStarsDisplay ratingStars;
    private String restaurantImage, restaurantName, foodType, minimumOrder, deliveryFee, location,
            website, phoneNumber, currency, descriptionValue;
    private int ratingCount;
    private double ratingAverage;
    private Restaurant restaurant;
    private LinearLayout activeDay, weekDaysLayout;
    /**
     * Filled in preGUI in JSON array order; postGUI inflates one week-day row per entry in that
     * same order.
     */
    private ArrayList<TimeOpening> timeOpening = new ArrayList<>();
    private ImageView daysArrow;
    /**
     * Grows by 180 on every toggle, so the arrow's X rotation goes 180, 360, 540 and so on,
     * alternating between flipped and upright.
     */
    private int angle;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // The extra must hold a Restaurant; every getter below is called on it without a null
        // check, so launching without it fails here.
        restaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");
        restaurantImage = restaurant.getImageUrl();
        restaurantName = restaurant.getName();
        foodType = restaurant.getFoodType();
        ratingAverage = restaurant.getRatingAverage();
        ratingCount = restaurant.getRatingCount();
        minimumOrder = restaurant.getMinimumOrder();
        deliveryFee = restaurant.getDeliveryFee();
        location = restaurant.getLocationName();
        website = restaurant.getWebsiteLink();
        phoneNumber = restaurant.getPhone();
        currency = restaurant.getCurrencyType();
        descriptionValue = restaurant.getDescription();

        // If parsing fails, the stack trace is printed and timeOpening keeps only the entries
        // added before the failure, which is none when the array itself cannot be built; the
        // week-day loop in postGUI then has fewer or no rows to build.
        try {
            JSONArray timeObject = new JSONArray(restaurant.getTimeOpening());
            for (int i = 0; i < timeObject.length(); i++) {
                timeOpening.add(new TimeOpening(timeObject.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        imageField = (HeaderImageView) findViewById(R.id.imageView_header);
        nameField = (FFTextView) findViewById(R.id.textView_title);
        foodTypeField = (FFTextView) findViewById(R.id.textView_info);
        ratingStars = (SmallStarsDisplay) findViewById(R.id.starsDisplay);
        averageField = (FFTextView) findViewById(R.id.textView_average);
        ratingCountField = (FFTextView) findViewById(R.id.textView_rating_count);
        minimumOrderField = (FFTextView) findViewById(R.id.textView_minimum_order_value);
        deliveryFeeField = (FFTextView) findViewById(R.id.textView_delivery_fee_value);
        ratingCountField = (FFTextView) findViewById(R.id.textView_rating_count);
        locationField = (FFTextView) findViewById(R.id.textView_location);
        locationSeparator = findViewById(R.id.separator_location);
        webField = (FFTextView) findViewById(R.id.textView_web);
        webSeparator = findViewById(R.id.separator_web);
        phoneField = (FFTextView) findViewById(R.id.textView_phone);
        activeDay = (LinearLayout) findViewById(R.id.layout_active_day);
        activeDayLabel = (FFTextView) findViewById(R.id.textView_day);
        activeHoursLabel = (FFTextView) findViewById(R.id.textView_open_hours);
        weekDaysLayout = (LinearLayout) findViewById(R.id.layout_week_days);
        daysArrow = (ImageView) findViewById(R.id.imageView_arrow);
        description = (FFTextView) findViewById(R.id.description);
        descriptionTitle = (FFTextView) findViewById(R.id.description_title);
        orderMenu = (RelativeLayout) findViewById(R.id.footer);


    }

    @Override
    public void postGUI(Bundle argument) {
        super.postGUI(argument);

        activeDay.setSelected(true);
        imageField.setImageUrl(restaurantImage);
        nameField.setText(restaurantName);
        foodTypeField.setText(foodType);
        // The stars take the truncated average before the rounding below: an average of 4.96 gives
        // 4 stars while the text shows 5.0.
        ratingStars.setValue((int) ratingAverage);
        // Rounds to one decimal place: 3.46 becomes 34.6, rounds to 35 and divides back to 3.5;
        // the double cast keeps the division in floating point.
        ratingAverage = (double) Math.round(ratingAverage * 10) / 10;
        averageField.setText(String.valueOf(ratingAverage));
        ratingCountField.setText("(" + ratingCount + ")");
        // minimumOrder and deliveryFee are held as text and only parsed here; each formatted price
        // is prefixed by the currency string and a space.
        minimumOrderField.setText(currency + " " +
                S.prefs.getFormatterPrice(currency, Double.parseDouble(minimumOrder)) + "- ");
        deliveryFeeField.setText(currency + " " +
                S.prefs.getFormatterPrice(currency, Double.parseDouble(deliveryFee)));
        locationField.setText(location);
        webField.setText(website);
        phoneField.setText(phoneNumber);

        // The description heading and body are shown or hidden together; a null or empty
        // description hides both.
        if (descriptionValue == null || descriptionValue.isEmpty()) {
            descriptionTitle.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
        } else {
            descriptionTitle.setVisibility(View.VISIBLE);
            description.setVisibility(View.VISIBLE);
            description.setText(descriptionValue);
        }
        // An empty phone, location or website string hides its field, and for location and website
        // also its separator.
        if (phoneNumber.equals("")) {
            phoneField.setVisibility(View.GONE);
        }
        if (location.equals("")) {
            locationField.setVisibility(View.GONE);
            locationSeparator.setVisibility(View.GONE);
        }
        if (website.equals("")) {
            webField.setVisibility(View.GONE);
            webSeparator.setVisibility(View.GONE);
        }

        // All three views share one listener, so tapping the strip, the expanded list or the arrow
        // each flips between the collapsed and expanded views.
        activeDay.setOnClickListener(toggleWeekDaysListener);
        weekDaysLayout.setOnClickListener(toggleWeekDaysListener);
        daysArrow.setOnClickListener(toggleWeekDaysListener);
        orderMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FoodRestaurantDetails.this, OrderMenuActivity.class);
                // Passes the same Restaurant on under the same key, so the menu screen reads it
                // the way this screen does.
                intent.putExtra("restaurant", restaurant);
                startActivity(intent);
            }
        });

        webField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens whatever app handles the website string as a URI; the field is only
                // visible, and so tappable, when the website is not empty.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                startActivity(browserIntent);
            }
        });
        phoneField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in, without
                // placing the call.
                Uri number = Uri.parse("tel:" + phoneNumber);
                Intent intent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(intent);
            }
        });
        locationField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a map query from the restaurant's latitude and longitude joined by a
                // comma and opens it with ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse
                        ("http://maps.google.com/maps?q=" + restaurant.getLatitude() + "," +
                                restaurant.getLongitude()));
                mContext.startActivity(intent);
            }
        });

        for (int i = 0; i < timeOpening.size(); i++) {
            String day = TimeOpening.getDayByValue(timeOpening.get(i).getDayValue());
            // Stays empty when either the open or the close time is not a numeric string; that
            // empty value is what marks the day as closed in both the strip and the row.
            String time = "";
            try {
                time = S.utils.getFormattedTimeString
                        (Long.parseLong(timeOpening.get(i).getOpenTime()), "h:mm a") + " - " +
                        S.utils.getFormattedTimeString
                                (Long.parseLong(timeOpening.get(i).getCloseTime()), "h:mm a");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            View weekDay = LayoutInflater.from(mContext).inflate(R.layout.item_week_day, null);
            // An active entry also fills the collapsed strip; if several entries are active, the
            // last one processed sets the label texts.
            if (timeOpening.get(i).isActive()) {

                if (time.equals("")) {
                    activeHoursLabel.setText(getResources().getString(R.string.closed));
                    activeHoursLabel.setTextColor(getResources().getColor(R.color.color_F84F50));
                    activeDayLabel.setTextColor(getResources().getColor(R.color.color_F84F50));
                } else {
                    activeHoursLabel.setText(time);
                }
                activeDayLabel.setText(day);
                weekDay.setSelected(true);
                weekDay.setSelected(true);
            }
            ((FFTextView) weekDay.findViewById(R.id.textView_day)).setText(day);
            // Each row shows its hours or, when time is empty, the closed string in the same red
            // used for the strip.
            if (!time.equals(""))
                ((FFTextView) weekDay.findViewById(R.id.textView_open_hours)).setText(time);
            else {
                ((FFTextView) weekDay.findViewById(R.id.textView_open_hours)).setText(getResources().getString(R.string.closed));
                ((FFTextView) weekDay.findViewById(R.id.textView_open_hours)).setTextColor(getResources().getColor(R.color.color_F84F50));
            }
            weekDaysLayout.addView(weekDay);
        }

        // No active day found: show today's name as closed
        if (activeDayLabel.getText().toString().equals("")) {
            activeHoursLabel.setTextColor(getResources().getColor(R.color.color_F84F50));
            activeDayLabel.setTextColor(getResources().getColor(R.color.color_F84F50));
            activeDayLabel.setText(S.utils.getFormattedTimeString(System.currentTimeMillis(), "EEE"));
            activeHoursLabel.setText(getResources().getString((R.string.closed)));
        }
    }

    /**
     * Held in a field so one instance can be set on three views in postGUI.
     */
    private View.OnClickListener toggleWeekDaysListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleWeekDays();
        }
    };

    private void toggleWeekDays() {
        // Reads activeDay before changing anything: while the strip is visible the list is shown
        // and the strip made invisible, otherwise the list is hidden and the strip shown again.
        // The next line reads the list's new visibility, so these two steps must stay in this
        // order.
        weekDaysLayout.setVisibility(activeDay.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        activeDay.setVisibility(weekDaysLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        angle += 180;
        daysArrow.setRotationX(angle);
    }


    @Override
    protected ToolbarConfig toolbarConfig() {

        // The toolbar is titled with the order_food string and uses the SUB type.
        ToolbarConfig config = new ToolbarConfig(getResources().getString(R.string.order_food),
                RayToolbar.Type.SUB, true);
        return config;
    }

    @Override
    public String getGANAme() {
        return "Food Delivery Restaurant Details";
    }

    @Override
    public int getContentView(Bundle bundleOfArguments) {
        return R.layout.activity_order_food;
    }


}
