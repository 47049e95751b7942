/*
 * Completes a restaurant food order once a card payment made in the inherited card web view has
 * succeeded. preGUI copies the order details from the launching intent into fields. When the
 * parent reports success through paySuccessful, payFoodDelivery turns the cart items into a JSON
 * array and posts the order with the fixed payment code "3", along with the currency and orderId
 * fields inherited from the parent. When the post succeeds, it clears the stored cart and opens
 * the order-placed screen.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.food_delivery.OrderPlacedActivity;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.object.Address;
import mobi.ixtevan.raylibrary.object.FoodItem;
import mobi.ixtevan.raylibrary.object.Restaurant;
import mobi.ixtevan.raylibrary.object.SelectedFoodItem;
import mobi.ixtevan.raylibrary.utils.S;

import org.json.JSONException;

public class RestaurantCreditCardPaymentActivity extends CreditCardWebViewActivity {


    /**
     * Request code passed when the order-placed screen is started.
     */
    private static final int REQUEST_ORDER_PLACED = 51;
    private Restaurant restaurant;
    private Address address;
    private String addressDetails;
    private String isPickUp;
    private double total;
    private String notes;
    private ArrayList<FoodItem> items;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        notes = getIntent().getStringExtra("NOTES");
        // Falls back to 0.0 when the launching intent has no TOTAL extra.
        total = getIntent().getDoubleExtra("TOTAL", 0.0);
        isPickUp = getIntent().getStringExtra("isPickup");
        // Stays null when the extra is missing; payFoodDelivery checks for null before reading the
        // address details.
        address = (Address) getIntent().getSerializableExtra("ADDRESS");
        // Must be present, because getItemsArray walks this list without a null check.
        items = (ArrayList<FoodItem>) getIntent().getSerializableExtra("ITEMS");
        restaurant = (Restaurant) getIntent().getSerializableExtra("RESTAURANT");
    }

    @Override
    public void paySuccessful() {
        // The order is posted only after the parent reports that the card payment went through,
        // not when the screen opens.
        payFoodDelivery();
    }

    public void payFoodDelivery() {
        JSONArray jsonArray = getItemsArray();
        // When address is null, addressDetails keeps its earlier value, which is null on the first
        // call.
        if (address != null)
            addressDetails = address.getAddressDetails();
        // The payment method is the fixed "3", the card flow's orderId is passed, and the card id
        // slot is null because no saved card is used.
        FooPetition petition = Petition.postOrders(mContext, DomainManager.getActiveDomainId(), "" + S.prefs.getUserProfile().getId(), jsonArray,
                "" + restaurant.getId(), notes, S.prefs.getMobileNumber(mContext),
                addressDetails, isPickUp, "3", currency, orderId, null).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object result, boolean isCache) {
                // The cart is cleared only on success, so the next order starts from an empty
                // cart.
                S.prefs.setCartItems(null);
                Intent intent = new Intent(RestaurantCreditCardPaymentActivity.this, OrderPlacedActivity.class);
                startActivityForResult(intent, REQUEST_ORDER_PLACED);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

                // Finishing removes this payment screen, so going back from the order-placed
                // screen does not return here.
                finish();
            }

            @Override
            public void onFailed() {
                // Defers to the base listener's failure handling; the cart is left untouched, so
                // the user can try again.
                super.onFailed();
            }
        });
        petition.run();
    }

    /**
     * Builds one JSON object per cart item, in list order. An item whose put throws a
     * JSONException is logged and left out, so the array can be shorter than items.
     */
    private JSONArray getItemsArray() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            JSONObject itemJson = new JSONObject();
            FoodItem item;
            try {
                item = items.get(i);
                itemJson.put("item_id", item.getId());
                itemJson.put("item_price", item.getPrice());
                itemJson.put("item_quantity", item.getQuantity());
                itemJson.put("item_details", item.getComments());
                itemJson.put("instructions", item.getInstructions());
                itemJson.put("additional_items", getAdditionalArray(item.getAdditionalItems()));
                jsonArray.put(itemJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Each selected extra becomes an object with id and price. Exceptions are swallowed and the
     * object is still appended, so a failed put yields an entry with fewer keys. A null list would
     * throw.
     */
    private JSONArray getAdditionalArray(ArrayList<SelectedFoodItem> selectedItems) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < selectedItems.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", selectedItems.get(i).getId());
                object.put("price", selectedItems.get(i).getPrice());
            } catch (Exception e) {
            }

            jsonArray.put(object);
        }
        return jsonArray;
    }

}
