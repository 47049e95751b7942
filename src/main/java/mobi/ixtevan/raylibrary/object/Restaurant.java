/*
 * Parses a restaurant record from JSON: contact and ordering details, rating, payment options,
 * location, image, opening status and opening times. Payment options and the closed flag become
 * booleans, while delivery and pickup stay as raw ints in final fields. The base class receives
 * the same JSON first. Opening times are kept as the JSON text of their array rather than parsed.
 * The constructor declares JSONException; the only lookup here that is not an opt call is the
 * opening-times read.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.BaseObject;
import mobi.ixtevan.http.json.JSONObject;

import org.json.JSONException;

public class Restaurant extends BaseObject {

    //region Variables

    private static long serialVersionUID = -6484372666367209806L;

    private String phone;

    private String minimumOrder;

    private String websiteLink;

    private String deliveryFee;

    private String paymentWays;

    private String currencyType;

    private int locationID;

    private String name;

    private String description;

    private String foodType;

    private double ratingAverage;

    private int ratingCount;

    private boolean allowCash;

    private boolean allowCredit;

    private boolean allowInApp;

    private boolean allowInAppCard;

    private boolean isClosed;

    private String longitude;

    private String latitude;

    private String locationName;

    private String directions;

    private String imageUrl;

    private String status;

    private final int allowDelivery;

    private final int allowPickUp;

    private String timeOpening;

    //endregion

    //region Getters


    public boolean getAllowInAppCard() {
        // This flag comes from "allows_in_app_card" and is separate from getAllowInApp, which
        // reads "allows_in_app_payment".
        return allowInAppCard;
    }

    //endregion

    //region Constructors

    public Restaurant(JSONObject jsonObject) throws JSONException {

        super(jsonObject);

        // Sets the inherited id from "id" after the base constructor has run, so this value is the
        // one left in place.
        id = jsonObject.optInt("id");
        // Several keys differ from the field names: phone is read from "restaurants_phone",
        // description from "restaurants_desc", ratingAverage from "rating_value" and ratingCount
        // from "rating_number".
        phone = jsonObject.optString("restaurants_phone");
        // The minimum order and delivery fee are kept as the strings given, with no numeric
        // parsing.
        minimumOrder = jsonObject.optString("minimum_order");
        websiteLink = jsonObject.optString("website_link");
        deliveryFee = jsonObject.optString("delivery_fee");
        paymentWays = jsonObject.optString("payment_ways");
        currencyType = jsonObject.optString("currency_type");
        locationID = jsonObject.optInt("location_id");
        name = jsonObject.optString("name");
        description = jsonObject.optString("restaurants_desc");
        foodType = jsonObject.optString("food_type");
        ratingAverage = jsonObject.optDouble("rating_value");
        ratingCount = jsonObject.optInt("rating_number");

        // Any nonzero value means true, so 1 and 2 both give true and only 0 gives false.
        allowCash = jsonObject.optInt("allows_cash_payments") != 0;
        allowCredit = jsonObject.optInt("allows_credit_card_payments") != 0;
        allowInApp = jsonObject.optInt("allows_in_app_payment") != 0;
        allowInAppCard = jsonObject.optInt("allows_in_app_card") != 0;
        isClosed = jsonObject.optInt("is_closed") != 0;

        // Coordinates stay strings, and any numeric use has to parse them.
        longitude = jsonObject.optString("longitude");
        latitude = jsonObject.optString("latitude");
        locationName = jsonObject.optString("location_name");
        directions = jsonObject.optString("directions");

        imageUrl = jsonObject.optString("image_url");

        status = jsonObject.optString("time_state");

        // Unlike the payment flags, these stay ints. Because the fields are final, they are
        // assigned exactly once here, and the getters return the raw number.
        allowDelivery = jsonObject.optInt("allows_delivery");
        allowPickUp = jsonObject.optInt("allows_pickup");

        status = jsonObject.optString("time_state");

        // Without this key, timeOpening stays null. With it, the array is turned back into its
        // JSON text.
        if (jsonObject.has("restaurant_time_opening")) {
            timeOpening = jsonObject.getJSONArray("restaurant_time_opening").toString();
        }


    }

    //endregion

    //region Getters

    public String getPhone() {
        return phone;
    }

    public String getMinimumOrder() {
        return minimumOrder;
    }

    public String getWebsiteLink() {
        return websiteLink;
    }

    public String getDeliveryFee() {
        return deliveryFee;
    }

    public String getPaymentWays() {
        return paymentWays;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public int getLocationID() {
        return locationID;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFoodType() {
        return foodType;
    }

    public double getRatingAverage() {
        return ratingAverage;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getDirections() {
        return directions;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStatus() {
        return status;
    }

    public String getTimeOpening() {
        return timeOpening;
    }

    public boolean getAllowCash() {
        return allowCash;
    }

    public boolean getAllowCredit() {
        return allowCredit;
    }

    public boolean getAllowInApp() {
        return allowInApp;
    }

    /**
     * Reflects only "is_closed"; the separate "time_state" text is returned by getStatus.
     */
    public boolean isClosed() {
        return isClosed;
    }

    public int getAllowPickUp() {
        return allowPickUp;
    }

    public int getAllowDelivery() {
        return allowDelivery;
    }

    //endregion
}
