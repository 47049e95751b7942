/*
 * Parses one menu item from JSON into fields for price, nutrition, descriptive text, stock state,
 * and optional customization and add-on groups. It also holds order-time state that callers set
 * after parsing: quantity, comments, restaurant, delivery fee, chosen extras, computed order price
 * and instructions. The constructor first hands the JSON to BaseObject and then fills this class's
 * fields. Among all the fields, only currency is both parsed and settable.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;

import mobi.ixtevan.http.json.BaseObject;
import mobi.ixtevan.http.json.JSONObject;

import org.json.JSONException;

public class FoodItem extends BaseObject {
    private static final long serialVersionUID = -3386250310827172179L;
    /**
     * price, calories, readiness and sort are kept as the raw strings from JSON, so any arithmetic
     * has to parse them first.
     */
    private String price;
    private String calories;
    private AdditionItem customizationItems;
    private AdditionItem addOnItems;
    /**
     * Only setAdditionalItems fills this list, and the constructor leaves it null.
     */
    private ArrayList<SelectedFoodItem> additionalItems;
    private String allergy;
    private String readiness;
    private String sort;
    private int categoryId;
    private int isDeleted;
    private String name;
    private String ingrediants;
    private String type;
    private String imageUrl;
    private int quantity;
    private String comments;
    private int restaurantID;
    private String currency;
    private String deliveryFee;
    /**
     * This value is not parsed. It stays 0.0 until setOrderPrice is called.
     */
    private double orderPrice;
    private int outOfStock;
    private String instructions;

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public FoodItem(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // id is declared in BaseObject, not here. It is assigned after super(...) returns, so this
        // is the value it holds once construction ends.
        id = jsonObject.optInt("id");
        price = jsonObject.optString("item_price");
        calories = jsonObject.optString("item_calories");
        allergy = jsonObject.optString("item_allergy");
        readiness = jsonObject.optString("item_readiness");
        sort = jsonObject.optString("item_sort");
        categoryId = jsonObject.optInt("category_id");
        isDeleted = jsonObject.optInt("is_deleted");
        name = jsonObject.optString("name");
        // The item_desc text is stored as the ingredients.
        ingrediants = jsonObject.optString("item_desc");
        type = jsonObject.optString("item_type");
        imageUrl = jsonObject.optString("image_url");
        currency = jsonObject.optString("currency_type");
        outOfStock = jsonObject.optInt("out_of_stock");
        // Each group is built only when its key holds an object. Otherwise the matching getter
        // returns null, so callers must check before reading it.
        if (jsonObject.optJSONObject("customizations_items") != null) {
            customizationItems = new AdditionItem(jsonObject.optJSONObject("customizations_items"));
        }
        if (jsonObject.optJSONObject("add_on_items") != null) {
            addOnItems = new AdditionItem(jsonObject.optJSONObject("add_on_items"));
        }

        currency = jsonObject.optString("currency_type");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getIngrediants() {
        return ingrediants;
    }

    public String getPrice() {
        return price;
    }

    public String getAllergy() {
        return allergy;
    }

    public String getReadiness() {
        return readiness;
    }

    public String getSort() {
        return sort;
    }

    public String getType() {
        return type;
    }

    /**
     * quantity, comments, restaurantID, deliveryFee and instructions are never read from JSON.
     * They start at 0 or null until their setters run.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getComments() {
        return comments;
    }

    public void setDeliveryFee(String deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public String getDeliveryFee() {
        return deliveryFee;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setRestaurantID(int restaurantID) {
        this.restaurantID = restaurantID;
    }

    public int getRestaurantID() {
        return restaurantID;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCalories() {
        return calories;
    }

    public AdditionItem getCustomizationItems() {
        return customizationItems;
    }

    public AdditionItem getAddOnItems() {
        return addOnItems;
    }

    public void setAdditionalItems(ArrayList<SelectedFoodItem> additionalItems) {
        this.additionalItems = additionalItems;
    }

    public ArrayList<SelectedFoodItem> getAdditionalItems() {
        return additionalItems;
    }

    public void setOrderPrice(double orderPrice) {
        this.orderPrice = orderPrice;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public int getOutOfStock() {
        return outOfStock;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
