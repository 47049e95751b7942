/*
 * Parses one food order from server JSON. It reads customer and delivery details, state, rating,
 * payment method, money values kept as strings, restaurant and user info, and the line items under
 * order_details as Order objects. Everything is read in the constructor. There are no setters, and
 * the restaurant, user and total fields are final, so only the list returned by getOrders can
 * change after construction.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONException;

public class FoodOrder extends RayBaseObject {
    private static long serialVersionUID = -1689936595954744541L;

    private int id;
    private String details;
    private String phoneNumber;
    private int deliveryType;
    private String address;
    private int orderState;
    private String tax;
    private boolean isPickup;
    private String orderTime;
    private int orderRating;
    private int paymentMethod;
    private String currency;
    private String deliveryFee;
    private String stateComment;
    private final String userName;
    private final String restaurantId;
    private final String restaurantName;
    private final String restaurantImage;
    private final String total;
    private final int userId;

    /**
     * Initialized at its declaration, so it is never null, even when reading order_details fails
     * at the first step.
     */
    private ArrayList<Order> orders = new ArrayList<>();

    public FoodOrder(JSONObject jsonObject){
        id = jsonObject.optInt("id");
        details = jsonObject.optString("details");
        phoneNumber = jsonObject.optString("phone_number");
        deliveryType = jsonObject.optInt("delivery_type");
        address = jsonObject.optString("address");
        orderState = jsonObject.optInt("order_state");
        tax = jsonObject.optString("tax");
        orderTime = jsonObject.optString("order_time");
        orderRating = jsonObject.optInt("order_rating");
        // restaurant_id is kept as a String, while user_id is read as an int.
        restaurantId = jsonObject.optString("restaurant_id");
        userId = jsonObject.optInt("user_id");
        stateComment = jsonObject.optString("state_comment");
        // pickup arrives as a number, and any non-zero value counts as a pickup. For example, 1 or
        // 2 give true and 0 gives false.
        isPickup = jsonObject.optInt("pickup") != 0;
        paymentMethod = jsonObject.optInt("payment_method");
        total = jsonObject.optString("total");
        deliveryFee = jsonObject.optString("delivery_fee");
        restaurantImage = jsonObject.optString("restaurant_image");
        restaurantName = jsonObject.optString("restaurant_name");
        userName = jsonObject.optString("user_name");
        currency = jsonObject.optString("currency_type");
        // Unlike the other keys, order_details is read with get accessors. A JSONException is only
        // printed: orders keeps the items added before the failure, and construction still
        // succeeds.
        try {
            JSONArray array = jsonObject.getJSONArray("order_details");
            for (int i = 0; i < array.length(); i++)
                orders.add(new Order(array.getJSONObject(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getDetails() {
        return details;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public String getAddress() {
        return address;
    }

    public String getTax() {
        return tax;
    }

    public int getOrderState() {
        return orderState;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public int getOrderRating() {
        return orderRating;
    }

    public String getStateComment() {
        return stateComment;
    }

    public boolean isPickup() {
        return isPickup;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDeliveryFee() {
        return deliveryFee;
    }

    public ArrayList<Order> getOrders() {
        return orders;
    }

    public String getUserName() {
        return userName;
    }

    public String getTotal() {
        return total;
    }

    public int getUserId() {
        return userId;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public String getRestaurantImage() {
        return restaurantImage;
    }

    public String getRestaurantName() {
        return restaurantName;
    }
}
