/*
 * Lets the user choose how to pay for a restaurant order and then submits the order. preGUI loads
 * the order from the intent and fills the inherited orderType, entityType, currency, total and
 * entityId fields. checkType shows only the payment options the restaurant allows, and setItem
 * saves the chosen method to preferences before passing it on to the parent. Saved cards, and any
 * flow that calls payCashOrDeliverCreditCard, post the order directly. A new card starts with
 * getOrderId, and openCreditCardWebView hands the whole order to
 * RestaurantCreditCardPaymentActivity, which posts it after the card payment.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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
import mobi.ixtevan.raylibrary.object.CreditCard;
import mobi.ixtevan.raylibrary.object.FoodItem;
import mobi.ixtevan.raylibrary.object.Restaurant;
import mobi.ixtevan.raylibrary.object.SelectedFoodItem;
import mobi.ixtevan.raylibrary.utils.S;

import org.json.JSONException;

public class RestaurantPaymentMethodActivity extends PaymentMethodActivity {

    private Restaurant restaurant;

    private ArrayList<FoodItem> items;
    /**
     * Values assigned to the inherited orderType and entityType fields in preGUI.
     */
    private static final String FOOD_DELIVERY = "food_delivery";
    private static final String RESTAURANT = "restaurant";
    private String isPickUp;
    private Address address;
    private String addressDetails;
    private String notes;

    /**
     * Request code passed when the order-placed screen is started.
     */
    private static final int REQUEST_ORDER_PLACED = 51;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // Set right after super.preGUI, so they overwrite anything the parent assigned there.
        orderType = FOOD_DELIVERY;
        entityType = RESTAURANT;
        notes = getIntent().getStringExtra("NOTES");
        currency = getIntent().getStringExtra("CURRENCY");
        total = getIntent().getDoubleExtra("TOTAL", 0.0);
        isPickUp = getIntent().getStringExtra("isPickup");
        address = (Address) getIntent().getSerializableExtra("ADDRESS");
        items = (ArrayList<FoodItem>) getIntent().getSerializableExtra("ITEMS");
        restaurant = (Restaurant) getIntent().getSerializableExtra("RESTAURANT");
        // The RESTAURANT extra is required here, since getId is called without a null check.
        entityId = String.valueOf(restaurant.getId());
    }

    @Override
    public void checkType() {
        // Each flag independently controls its own group of views below.
        boolean isAllowInAppCard = restaurant.getAllowInAppCard();
        boolean isAllowCash = restaurant.getAllowCash();
        boolean isAllowCard = restaurant.getAllowCredit();
        restaurant.getAllowInApp();


        // When in-app cards are not allowed, the saved Visa, new-card and wallet rows and both
        // separators are hidden together. When they are allowed, only the separator label is made
        // visible; the other rows keep whatever visibility they already had.
        if (!isAllowInAppCard) {
            inAppSeperatorTextView.setVisibility(View.GONE);
            payWithVisaLayout.setVisibility(View.GONE);
            visaSeparatorView.setVisibility(View.GONE);
            newCreditCardLayout.setVisibility(View.GONE);
            walletLayout.setVisibility(View.GONE);
        } else {
            inAppSeperatorTextView.setVisibility(View.VISIBLE);
        }

        // Cash and credit-card rows follow their own flags, so any combination, including both
        // hidden, can appear.
        if (isAllowCash) {
            cashLayout.setVisibility(View.VISIBLE);
        } else {
            cashLayout.setVisibility(View.GONE);
        }

        if (isAllowCard) {
            creditCardLayout.setVisibility(View.VISIBLE);
        } else {
            creditCardLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPaymentMethod() {
        // The stored method is reapplied only if some radio button is already checked. A stored
        // "5" is mapped to "3" before setItem, which also saves "3" back to preferences: stored
        // "5" leads to setItem("3"), and the stored value becomes "3".
        if (cashRadioButton.isChecked() || creditCardRadioButton.isChecked() || visaRadioButton.isChecked() || walletRadioButton.isChecked() || newCardRadioButton.isChecked()) {
            if (S.prefs.getFoodPaymentMethod().equals("5")) {
                setItem("3");
            } else {
                setItem(S.prefs.getFoodPaymentMethod());
            }
        }
    }

    @Override
    public void openCreditCardWebView(String orderId) {
        Intent intent = new Intent(mContext, RestaurantCreditCardPaymentActivity.class);
        // These extra keys match the ones RestaurantCreditCardPaymentActivity.preGUI reads.
        intent.putExtra("ORDER_ID", orderId);
        intent.putExtra("ITEMS", items);
        intent.putExtra("NOTES", notes);
        intent.putExtra("CURRENCY", currency);
        intent.putExtra("isPickup", isPickUp);
        intent.putExtra("ADDRESS", address);
        intent.putExtra("ITEMS", items);
        intent.putExtra("RESTAURANT", restaurant);
        startActivity(intent);
        // Finishing means that backing out of the card screen does not return to this chooser.
        finish();
    }

    @Override
    public void payViaNewCard() {
        // A new card needs an order id from the parent's getOrderId before any card page opens;
        // nothing is posted here.
        getOrderId();
    }

    @Override
    public void payViaOldCreditCard(CreditCard creditCard) {
        // A saved card posts the order at once with that card's id.
        payCashOrDeliverCreditCard(creditCard.getId());
    }

    @Override
    public void setItem(String item) {
        // Saved before super.setItem, because setPaymentMethod and payCashOrDeliverCreditCard read
        // the method back from preferences.
        S.prefs.setFoodPaymentMethod(item);
        super.setItem(item);
    }

    @Override
    public void payCashOrDeliverCreditCard(String cardId) {
        // The payment method sent is whatever setItem last stored. The orderId slot is null here,
        // and cardId is the saved card's id when this is called from payViaOldCreditCard.
        JSONArray jsonArray = getItemsArray();
        if (address != null)
            addressDetails = address.getAddressDetails();
        FooPetition petition = Petition.postOrders(mContext, DomainManager.getActiveDomainId(), "" + S.prefs.getUserProfile().getId(), jsonArray, "" + restaurant.getId(), notes, S.prefs.getMobileNumber(mContext),
                addressDetails, isPickUp, S.prefs.getFoodPaymentMethod(), currency, null, cardId).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object result, boolean isCache) {
                // There is no onFailed override, so failures go to PetitionListener's default
                // handling and the cart is kept.
                S.prefs.setCartItems(null);
                Intent intent = new Intent(RestaurantPaymentMethodActivity.this, OrderPlacedActivity.class);
                startActivityForResult(intent, REQUEST_ORDER_PLACED);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                finish();
            }
        });
        petition.run();
    }

    /**
     * Builds the same item array as RestaurantCreditCardPaymentActivity. Items whose put throws a
     * JSONException are logged and dropped.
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
     * Exceptions are swallowed and the object is appended anyway, so a failed put leaves an entry
     * without id or price.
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
