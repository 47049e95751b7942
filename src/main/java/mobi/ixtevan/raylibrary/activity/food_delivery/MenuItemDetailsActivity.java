/*
 * Shows one menu item and lets the user set a quantity, pick customization and add-on options,
 * type instructions, and add the result to the stored cart. preGUI reads the FoodItem and
 * Restaurant from the intent extras, GUI binds the views, and postGUI fills them, wires the
 * quantity buttons and builds the two option lists. count, extraAdditionPrice and price are shared
 * by the quantity handlers and the public addAdditionalItem and removeAdditionalItem, each of
 * which recomputes price from one formula and refreshes the add button's label. addItemToBag
 * writes the item with its quantity, price, summary comments and selected options into the cart
 * and closes the screen.
 */
package mobi.ixtevan.raylibrary.activity.food_delivery;

import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.AdditionalItemsAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.FoodItem;
import mobi.ixtevan.raylibrary.object.Restaurant;
import mobi.ixtevan.raylibrary.object.SelectedFoodItem;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.HeaderImageView;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFTextView;

public class MenuItemDetailsActivity extends RayBaseActivity {

    private HeaderImageView imageField;
    private FFTextView ingrediantsField, itemCountField, plusButton, minusButton,
            customizationTitle, customizationDescription, addItemsTitle, addItemsDescription, totalTextView;
    /**
     * After each change price equals (originalPrice + extraAdditionPrice) * count: an 8.50 item
     * with 1.50 of extras at count 3 gives 30.00. extraAdditionPrice is a per-unit sum, so extras
     * are multiplied by the count too.
     */
    private double price, originalPrice, extraAdditionPrice;
    private FFButton addToBag;
    private String imageUrl, name, ingrediants, currency;
    private FoodItem item;
    private Restaurant restaurant;
    /**
     * Starts at 1, and the minus handler stops at 1, so the quantity never drops below one.
     */
    private int count = 1;
    private AppCompatEditText commentsField;
    private RecyclerView customizationRecyclerView, addItemsRecyclerView;
    /**
     * Each stays null when its section has no items; addItemToBag and getComments check for null
     * before reading selections.
     */
    private AdditionalItemsAdapter customizationAdapter, addItemsAdapter;
    private View separatorExtraAdditions;
    private ArrayList<FoodItem> cartItems;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // Both extras are used without null checks, item right here and restaurant in postGUI.
        item = (FoodItem) getIntent().getSerializableExtra("item");
        restaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");
        imageUrl = item.getImageUrl();
        name = item.getName();
        ingrediants = item.getIngrediants();
        currency = item.getCurrency();
        try {
            // A non-numeric price leaves originalPrice at 0.0, so every total on the screen starts
            // from zero.
            originalPrice = Double.parseDouble(item.getPrice());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        imageField = (HeaderImageView) findViewById(R.id.imageView_header);
        ingrediantsField = (FFTextView) findViewById(R.id.textView_ingrediants);
        itemCountField = (FFTextView) findViewById(R.id.textView_count);
        plusButton = (FFTextView) findViewById(R.id.btn_plus);
        minusButton = (FFTextView) findViewById(R.id.btn_minus);
        commentsField = (AppCompatEditText) findViewById(R.id.editText_add_comments);
        addItemsRecyclerView = (RecyclerView) findViewById(R.id.add_items_recyclerView);
        addItemsTitle = (FFTextView) findViewById(R.id.add_items_title);
        addItemsDescription = (FFTextView) findViewById(R.id.add_items_description);
        customizationRecyclerView = (RecyclerView) findViewById(R.id.customization_recyclerView);
        customizationTitle = (FFTextView) findViewById(R.id.customization_title);
        customizationDescription = (FFTextView) findViewById(R.id.customization_description);
        separatorExtraAdditions = findViewById(R.id.separator_extra_additions);
        addToBag = (FFButton) findViewById(R.id.btn_add);
        totalTextView = (FFTextView) findViewById(R.id.textView_total);
    }

    @Override
    public void postGUI(Bundle argument) {
        super.postGUI(argument);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        imageField.setImageUrl(imageUrl);
        ingrediantsField.setText(ingrediants);
        // The total label is set only here, to the single-unit price; quantity and option changes
        // update the add button instead.
        totalTextView.setText(String.format("%s %s", currency, S.prefs.getFormatterPrice(currency, originalPrice)));
        // The starting price matches count 1 and no extras, so the price formula holds before any
        // tap.
        price = originalPrice;
        addToBag.setText(String.format("%s %s %s", getString(R.string.add), currency,
                S.prefs.getFormatterPrice(currency, originalPrice)));

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItem();
            }
        });
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From 3 or more a tap just decrements; at 2 it also dims the button and goes to
                // 1; at 1 nothing happens. addItem restores full opacity.
                if (count > 2) {
                    subtractItems();
                } else if (count == 2) {
                    minusButton.setAlpha(0.2f);
                    subtractItems();
                }
            }
        });
        // For a closed restaurant the button gets no click listener and a grey background, so
        // tapping does nothing while it still shows the price.
        if (!restaurant.isClosed()) {
            addToBag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addItemToBag();
                }
            });
        } else {
            addToBag.setBackground(getResources().getDrawable(R.drawable.grey_button));
        }
        setCustomizationAdapter();
        setAddItemsAdapter();

    }

    private void setCustomizationAdapter() {
        // Hides the whole customization section when there is no group or it has no items; the
        // shared separator is only made visible by a section that has items.
        if (item.getCustomizationItems() == null || item.getCustomizationItems().getItems().size() == 0) {
            customizationTitle.setVisibility(View.GONE);
            customizationDescription.setVisibility(View.GONE);
            customizationRecyclerView.setVisibility(View.GONE);
        } else {
            customizationTitle.setText(item.getCustomizationItems().getSectionTitle());
            LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
            customizationRecyclerView.setLayoutManager(layoutManager1);
            customizationRecyclerView.setHasFixedSize(true);
            customizationRecyclerView.setNestedScrollingEnabled(false);
            // The adapter gets its own copy of the option list; the customization adapter is built
            // with false and the add-on adapter with true.
            ArrayList items = new ArrayList<>(item.getCustomizationItems().getItems());
            customizationAdapter = new AdditionalItemsAdapter(mContext, false, items);
            customizationRecyclerView.setAdapter(customizationAdapter);
            separatorExtraAdditions.setVisibility(View.VISIBLE);
        }
    }

    private void setAddItemsAdapter() {
        if (item.getAddOnItems() == null || item.getAddOnItems().getItems().size() == 0) {
            addItemsTitle.setVisibility(View.GONE);
            addItemsDescription.setVisibility(View.GONE);
            addItemsRecyclerView.setVisibility(View.GONE);
        } else {
            addItemsTitle.setText(item.getAddOnItems().getSectionTitle());
            LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
            addItemsRecyclerView.setLayoutManager(layoutManager2);
            addItemsRecyclerView.setHasFixedSize(true);
            addItemsRecyclerView.setNestedScrollingEnabled(false);
            ArrayList items = new ArrayList<>(item.getAddOnItems().getItems());
            addItemsAdapter = new AdditionalItemsAdapter(mContext, true, items);
            addItemsRecyclerView.setAdapter(addItemsAdapter);
            separatorExtraAdditions.setVisibility(View.VISIBLE);
        }
    }


    private void addItemToBag() {

        cartItems = S.prefs.getCartItems();
        // The bag only holds items from one restaurant
        if (cartItems.size() > 0 &&
                item.getRestaurantID() != cartItems.get(0).getRestaurantID()) {
            // Clearing drops every stored item before this one is added; comparing with the first
            // entry alone is enough because this rule keeps the cart to one restaurant.
            cartItems.clear();
        }
        // The quantity and the total price for that quantity, extras included, are stored on the
        // item itself.
        item.setQuantity(count);
        item.setOrderPrice(price);
        // getComments gives the readable summary of options plus instructions, while the raw text
        // field also goes into instructions on its own.
        item.setComments(getComments());
        item.setInstructions(commentsField.getText().toString());

        // Add-on selections come first, then customization selections; each keeps only the
        // option's id and price.
        ArrayList<SelectedFoodItem> additionalItems = new ArrayList<>();

        if (addItemsAdapter != null) {
            for (int i = 0; i < addItemsAdapter.getSelectedObjects().size(); i++) {
                additionalItems.add(new SelectedFoodItem(addItemsAdapter.getSelectedObjects().get(i).getId(),
                        addItemsAdapter.getSelectedObjects().get(i).getPrice()));
            }
        }
        if (customizationAdapter != null) {
            for (int i = 0; i < customizationAdapter.getSelectedObjects().size(); i++) {
                additionalItems.add(new SelectedFoodItem(customizationAdapter.getSelectedObjects().get(i).getId(),
                        customizationAdapter.getSelectedObjects().get(i).getPrice()));
            }
        }

        item.setAdditionalItems(additionalItems);

        // The item is appended as a new entry every time; adding the same dish twice gives two
        // cart entries rather than a merged quantity.
        cartItems.add(item);
        // The whole list is written back to preferences, then finish returns to the previous
        // screen.
        S.prefs.setCartItems(cartItems);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * No lower bound here; the minus listener only calls this when count is at least 2.
     */
    private void subtractItems() {

        count--;
        price = (originalPrice + extraAdditionPrice) * count;
        itemCountField.setText(count + "");

        addToBag.setText(String.format("%s %s %s", getString(R.string.add), currency,
                S.prefs.getFormatterPrice(currency, price)));

    }

    /**
     * Any increase makes the minus button fully opaque again; count has no upper limit.
     */
    private void addItem() {
        minusButton.setAlpha(1f);
        count++;
        price = (originalPrice + extraAdditionPrice) * count;
        itemCountField.setText(count + "");

        addToBag.setText(String.format("%s %s %s", getString(R.string.add), currency,
                S.prefs.getFormatterPrice(currency, price)));

    }

    /**
     * Adds one option's price to the per-unit extra: a 10.00 item at count 2 with a 1.50 option
     * becomes (10.00 + 1.50) * 2 = 23.00.
     */
    public void addAdditionalItem(double itemPrice) {
        extraAdditionPrice = extraAdditionPrice + itemPrice;
        price = (originalPrice + extraAdditionPrice) * count;

        addToBag.setText(String.format("%s %s %s", getString(R.string.add), currency,
                S.prefs.getFormatterPrice(currency, price)));

    }

    /**
     * Inverse of addAdditionalItem, so removing an option subtracts the same amount it added:
     * 23.00 back to 20.00 in that example.
     */
    public void removeAdditionalItem(double itemPrice) {
        extraAdditionPrice = extraAdditionPrice - itemPrice;
        price = (originalPrice + extraAdditionPrice) * count;

        addToBag.setText(String.format("%s %s %s", getString(R.string.add), currency,
                S.prefs.getFormatterPrice(currency, price)));

    }

    @Override
    protected ToolbarConfig toolbarConfig() {

        // The toolbar is titled with the item's name.
        ToolbarConfig config = new ToolbarConfig(name,
                RayToolbar.Type.SUB, true);
        return config;
    }

    @Override
    public String getGANAme() {
        return "Food Delivery Restaurant Menu Item";
    }

    @Override
    public int getContentView(Bundle bundleOfArguments) {
        return R.layout.activity_menu_item_details;
    }

    /**
     * Builds the multi-line summary stored as the item's comments: the customization section title
     * with its first letter capitalised and a selected option, then the add-on title with every
     * selected option joined by commas, then the instructions label and the typed text. For title
     * size with Large, title extras with Cheese and Bacon, and typed text no onions, the result is
     * "Size: Large", a line break, "Extras: Cheese, Bacon", a line break, then the instructions
     * label followed by "no onions". A section with no selections adds no line.
     */
    public String getComments() {
        String addItemsComments = "";
        String customizationComments = "";
        if (customizationAdapter != null && customizationAdapter.getSelectedObjects() != null &&
                customizationAdapter.getSelectedObjects().size() != 0) {
            // The capitalising substring needs a section title of at least one character.
            customizationComments = item.getCustomizationItems().getSectionTitle().substring(0, 1).toUpperCase()
                    + item.getCustomizationItems().getSectionTitle().substring(1) + ": ";
            // Only the first selected customization option is named in the summary.
            customizationComments = customizationComments + customizationAdapter.getSelectedObjects().get(0).getName();


        }
        if (addItemsAdapter != null && addItemsAdapter.getSelectedObjects() != null &&
                addItemsAdapter.getSelectedObjects().size() != 0) {
            // A line break is added only when a customization line came before, so the summary
            // never starts with a blank line.
            if (!customizationComments.equals("")) {
                addItemsComments = addItemsComments + "\n";
            }
            addItemsComments = addItemsComments + item.getAddOnItems().getSectionTitle().substring(0, 1).toUpperCase()
                    + item.getAddOnItems().getSectionTitle().substring(1) + ": ";
            for (int i = 0; i < addItemsAdapter.getSelectedObjects().size(); i++) {
                addItemsComments = addItemsComments + addItemsAdapter.getSelectedObjects().get(i).getName();
                if (i != addItemsAdapter.getSelectedObjects().size() - 1) {
                    addItemsComments = addItemsComments + ", ";
                }
            }
        }
        String finalComment = customizationComments + addItemsComments;
        // Typed instructions go last, preceded by a line break only when option lines exist.
        if (!commentsField.getText().toString().equals("")) {
            if (!finalComment.equals("")) {
                finalComment = finalComment + "\n";
            }
            finalComment = finalComment + getString(R.string.instructions) + commentsField.getText().toString();
        }

        return finalComment;
    }
}
