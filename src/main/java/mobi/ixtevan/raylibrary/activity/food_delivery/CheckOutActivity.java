/*
 * Checkout screen for the food cart held in S.prefs, listing items with subtotal, delivery fee and
 * total, and letting the user pick delivery or pickup where the restaurant allows it. updateItems
 * recomputes the shared amounts and currency from the cart. It runs on setup, whenever the item
 * adapter reports a change, and on each mode switch. The isPickup flag chooses whether the fee is
 * added to the total, which layout is shown, and which checks run before confirming. A confirmed
 * order goes to RestaurantPaymentMethodActivity as intent extras.
 */
package mobi.ixtevan.raylibrary.activity.food_delivery;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.ChooseAddressActivity;
import mobi.ixtevan.raylibrary.activity.EditProfileActivity;
import mobi.ixtevan.raylibrary.activity.RestaurantPaymentMethodActivity;
import mobi.ixtevan.raylibrary.adapter.CheckOutItemsAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.Address;
import mobi.ixtevan.raylibrary.object.FoodItem;
import mobi.ixtevan.raylibrary.object.Restaurant;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFTextView;

public class CheckOutActivity extends RayBaseActivity implements View.OnClickListener {

    /**
     * Request codes compared in onActivityResult.
     */
    private static final int MAP_REQUEST_ID = 1223;
    private static final int REQUEST_ORDER_PLACED = 51;
    private FFButton confirmBtn, cancelBtn;
    private FFTextView deliveryButton;
    private FFTextView pickupButton;
    private AppCompatEditText notesField;
    private FFTextView changeAddress;
    private FFTextView subtotalField, totalField;
    private FFTextView deliveryFeeValueTextView, deliveryFeeTextView, userLocationTextView, userNameTextView,
            deliveryToTextView;
    /**
     * Derived by updateItems from the cart and the restaurant's fee; read by the text fields, the
     * minimum-order check and the payment intent.
     */
    private double subtotal, deliveryFee, total;
    private RecyclerView itemsList;
    private String orderTime;
    private ArrayList<FoodItem> items;
    private Restaurant restaurant;
    private RelativeLayout deliveringToInfoLayout;
    private Address address;
    /**
     * "0" means delivery and "1" means pickup; sent as a string extra. addressDetails holds the
     * current address text.
     */
    private String isPickup = "0", addressDetails = "";
    private String currency = "";

    @Override
    public void preGUI(Bundle bundle) {
        super.preGUI(bundle);
        // Every later step dereferences restaurant, so the launching intent must carry it under
        // "restaurant".
        restaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");
    }

    /**
     * Sums getOrderPrice over the cart, takes currency from the first item and parses the fee. For
     * example, a subtotal of 20.0 and a fee of "3.5" give 23.5 for delivery and 20.0 for pickup.
     * An empty cart sets the fee to 0.
     */
    private void updateItems() {
        items = S.prefs.getCartItems();
        subtotal = 0;
        total = 0;
        for (int i = 0; i < items.size(); i++)
            subtotal += items.get(i).getOrderPrice();
        if (items.size() > 0) {
            // If the fee string does not parse, deliveryFee keeps its previous value, which starts
            // at 0.
            try {
                currency = items.get(0).getCurrency();
                deliveryFee = Double.valueOf(restaurant.getDeliveryFee());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else deliveryFee = 0;
        if (isPickup.equals("0"))
            total = subtotal + deliveryFee;
        else total = subtotal;
    }

    @Override
    public void GUI(Bundle bundle) {
        super.GUI(bundle);
        deliveryButton = findViewById(R.id.textView_delivery);
        pickupButton = findViewById(R.id.textView_pickup);
        subtotalField = findViewById(R.id.textView_subtotal);
        deliveryFeeValueTextView = findViewById(R.id.textView_delivery_fee_value);
        deliveryFeeTextView = findViewById(R.id.textView_delivery_fee_text);
        userLocationTextView = findViewById(R.id.textView_user_location);
        userNameTextView = findViewById(R.id.textView_user_name);
        totalField = findViewById(R.id.textView_total_price);
        changeAddress = findViewById(R.id.textView_edit_location);
        deliveryToTextView = findViewById(R.id.textView_delivery_to);
        notesField = findViewById(R.id.editText_notes);
        confirmBtn = findViewById(R.id.btn_confirm);
        cancelBtn = findViewById(R.id.btn_cancel);
        itemsList = findViewById(R.id.recyclerView_checkout_items);
        deliveringToInfoLayout = findViewById(R.id.layout_delivering_to_info);
    }

    @Override
    public void postGUI(Bundle bundle) {
        // Needs the views bound in GUI and the restaurant read in preGUI.
        super.postGUI(bundle);
        updateItems();
        checkIfDeliveryOrPickUp();
        subtotalField.setText(String.format("%s %s", getFormattedAmount(subtotal), currency));
        deliveryFeeValueTextView.setText(String.format("%s %s", getFormattedAmount(deliveryFee), currency));
        totalField.setText(String.format("%s %s", getFormattedAmount(total), currency));

        // These calls replace the three texts just set, so the currency shows before the amount.
        subtotalField.setText(String.format("%s %s", currency, getFormattedAmount(subtotal)));
        deliveryFeeValueTextView.setText(String.format("%s %s", currency, getFormattedAmount(deliveryFee)));
        totalField.setText(String.format("%s %s", currency, getFormattedAmount(total)));
        address = S.prefs.getCurrentAddress();
        if (address != null)
            addressDetails = address.getAddressDetails();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        itemsList.setLayoutManager(layoutManager);
        CheckOutItemsAdapter itemsAdapter = new CheckOutItemsAdapter(mContext, items);
        itemsList.setAdapter(itemsAdapter);

        // Changes in the item list write the cart back in a way updateItems rereads, so the
        // amounts are refreshed here. Delivery-mode visibility is left as it is.
        itemsAdapter.setOnDataChangeListener(new CheckOutItemsAdapter.OnDataChangeListener() {
            @Override
            public void onDataChanged() {
                updateItems();
                subtotalField.setText(String.format("%s %s", currency, getFormattedAmount(subtotal)));
                deliveryFeeValueTextView.setText(String.format("%s %s", currency, getFormattedAmount(deliveryFee)));
                totalField.setText(String.format("%s %s", currency, getFormattedAmount(total)));
            }
        });
        setClickListeners();
    }

    /**
     * Only when both modes are allowed do the two buttons get listeners, so the user can switch
     * only then. With a single mode, the other button is greyed out. If neither is allowed,
     * nothing changes and isPickup stays "0".
     */
    private void checkIfDeliveryOrPickUp() {
        int delivery = restaurant.getAllowDelivery() == 1 ? 1 : 0;
        int pickUp = restaurant.getAllowPickUp() == 1 ? 1 : 0;
        if (delivery != 0 && pickUp != 0) {
            deliveryButton.setVisibility(View.VISIBLE);
            deliveryButton.setSelected(true);
            pickupButton.setVisibility(View.VISIBLE);
            deliveryButton.setOnClickListener(this);
            pickupButton.setOnClickListener(this);
            showDeliveryLayout();
        } else if (delivery != 0) {
            deliveryButton.setVisibility(View.VISIBLE);
            deliveryButton.setSelected(true);
            pickupButton.setCompoundDrawables(getResources().getDrawable(R.drawable.unselectable), null, null, null);
            pickupButton.setTextColor(getResources().getColor(R.color.color_d5d5d5));
            showDeliveryLayout();
        } else if (pickUp != 0) {
            // Pickup-only restaurants force the flag here, after postGUI has already computed the
            // amounts.
            isPickup = "1";
            pickupButton.setVisibility(View.VISIBLE);
            pickupButton.setSelected(true);
            deliveryButton.setCompoundDrawables(getResources().getDrawable(R.drawable.unselectable), null, null, null);
            deliveryButton.setTextColor(getResources().getColor(R.color.color_d5d5d5));
            hideDeliveryLayout();
        }
    }

    private void setClickListeners() {
        changeAddress.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    private String getFormattedAmount(double price) {
        // Two decimals in the default locale, e.g. 3.5 becomes "3.50"; the separator follows the
        // locale.
        return String.format("%.2f", price);
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // The title string takes the restaurant name as a format argument.
        return new ToolbarConfig(getString(R.string.v1_check_out, restaurant.getName()), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle bundle) {
        return R.layout.activity_check_out;
    }

    @Override
    public void onClick(View view) {
        // Library resource ids are not constants, so no switch here
        int id = view.getId();
        if (id == R.id.textView_delivery) {
            deliveryButton.setSelected(true);
            pickupButton.setSelected(false);
            isPickup = "0";
            showDeliveryLayout();
            // The subtotal does not depend on the mode, so only the total text is refreshed after
            // recomputing.
            updateItems();
            totalField.setText(currency + " " + getFormattedAmount(total));
        } else if (id == R.id.textView_pickup) {
            pickupButton.setSelected(true);
            deliveryButton.setSelected(false);
            isPickup = "1";
            hideDeliveryLayout();
            updateItems();
            totalField.setText(String.format("%s %s", currency, getFormattedAmount(total)));
        } else if (id == R.id.btn_confirm) {
            confirmOrder();
        } else if (id == R.id.btn_cancel) {
            cancelOrder();
        } else if (id == R.id.textView_edit_location) {
            // The chosen address is picked up again in onResume when this screen returns.
            startActivity(new Intent(this, ChooseAddressActivity.class));
        }
    }

    private void hideDeliveryLayout() {
        deliveryFeeValueTextView.setVisibility(View.GONE);
        deliveryFeeTextView.setVisibility(View.GONE);
        deliveringToInfoLayout.setVisibility(View.GONE);
    }

    private void showDeliveryLayout() {
        deliveringToInfoLayout.setVisibility(View.VISIBLE);
        deliveryFeeValueTextView.setVisibility(View.VISIBLE);
        deliveryFeeTextView.setVisibility(View.VISIBLE);
    }

    private void cancelOrder() {
        // Clears the stored cart before closing, so onResume on a later visit finds it empty.
        S.prefs.setCartItems(null);
        finish();
    }

    private void confirmOrder() {
        if (checkRequiredFields()) {
            Intent intent = new Intent(mContext, RestaurantPaymentMethodActivity.class);
            // Items and restaurant go in as Serializable extras, and the total is sent as
            // computed, including the fee for delivery.
            intent.putExtra("ITEMS", items);
            intent.putExtra("TOTAL", total);
            intent.putExtra("NOTES", notesField.getText().toString());
            intent.putExtra("CURRENCY", currency);
            intent.putExtra("isPickup", isPickup);
            intent.putExtra("ADDRESS", address);
            intent.putExtra("RESTAURANT", restaurant);
            startActivity(intent);
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing a dialog: an empty cart, a
     * delivery total under the minimum order, a missing address for delivery, then a missing
     * mobile number. The address is reread so a change made on another screen counts.
     */
    private boolean checkRequiredFields() {
        address = S.prefs.getCurrentAddress();
        if (S.prefs.getCartItems().size() < 1) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getString(R.string.failed));
            alertDialog.setMessage(getString(R.string.no_items_in_the_cart));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
            return false;
        }
        try {
            if (isPickup.equals("0")) {
                // The fee is included in the comparison; e.g. with a minimum of "15", a delivery
                // total of 12.50 is refused. A minimum that is not a whole number throws, and the
                // check is skipped through the catch.
                if (total < Integer.parseInt(restaurant.getMinimumOrder())) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle(getResources().getString(R.string.minimum_order_not_reached));
                    alertDialog.setMessage(getResources().getString(R.string.food__minimum_not_reached));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    return false;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (address == null && !isPickup.equals("1")) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getString(R.string.failed));
            alertDialog.setMessage(getString(R.string.food__please_set_your_address));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
            return false;
        } else if (S.prefs.getMobileNumber(mContext) == null || S.prefs.getMobileNumber(mContext).equals("")) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getString(R.string.failed));
            alertDialog.setMessage(getString(R.string.food__please_add_phone_number));
            // The dialog's only button opens the profile editor in mobile-edit mode, so the user
            // can add the number.
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(CheckOutActivity.this, EditProfileActivity.class);
                    intent.putExtra("is_edit_mobile", true);
                    intent.putExtra("is_editable", true);
                    startActivity(intent);
                }
            });
            alertDialog.show();
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen once the cart has been emptied; otherwise refreshes the name, phone
        // and address text, which can change on other screens.
        if (S.prefs.getCartItems().size() == 0)
            finish();
        else
            updateAddressText();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == MAP_REQUEST_ID) {
                // Reads the longitude extra without keeping it.
                data.getDoubleExtra("lng", 0);
            } else if (requestCode == REQUEST_ORDER_PLACED) {
                // A placed order closes checkout.
                finish();
            }
        }
    }

    private void updateAddressText() {
        // Shows the full name, with " - " and the mobile number appended when one is set.
        userNameTextView.setText(S.prefs.getUserProfile().getProfile().getFullname());
        if (S.prefs.getMobileNumber(mContext) != null && !S.prefs.getMobileNumber(mContext).equals(""))
            userNameTextView.append(" - " + S.prefs.getMobileNumber(mContext));
        Address address = S.prefs.getCurrentAddress();
        if (address != null) {
            addressDetails = address.getAddressDetails();
            userLocationTextView.setVisibility(View.VISIBLE);
            userLocationTextView.setText(addressDetails);
        } else userLocationTextView.setVisibility(View.GONE);
    }

    @Override
    public String getGANAme() {
        return "Food Delivery Checkout";
    }
}
