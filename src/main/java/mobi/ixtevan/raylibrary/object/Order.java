/*
 * Parses one order line from JSON. Details, total, quantity and subtotal are kept as strings, and
 * additional_items_object is kept as raw text without parsing. The food item is built from element
 * 0 of the "item" array, and any further elements are ignored.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONException;

public class Order extends RayBaseObject {


	private static final long serialVersionUID = -3320982298058288860L;
	private String additionalDetails;
	private String total;
	private String quantity;
	/**
	 * Final and assigned before the try block, so it is set even when food-item parsing fails.
	 */
	private final String subTotal;
	private FoodItem foodItem;
	private String additionalItemsObject;

	public String getTotal() {
		return total;
	}

	public String getQuantity() {
		return quantity;
	}

	public FoodItem getFoodItem() {
		return foodItem;
	}
	public String getAdditionalDetails() {
		return additionalDetails;
	}

	public String getAdditionalItemsObject() {
		return additionalItemsObject;
	}



	public Order(JSONObject orderObject) {
		this.additionalDetails = orderObject.optString("additional_details");
		this.total = orderObject.optString("total");
		this.quantity = orderObject.optString("item_quantity");
		this.subTotal = orderObject.optString("item_sub_total");
		additionalItemsObject = orderObject.optString("additional_items_object");
		// getJSONArray throws when "item" is absent; the catch then leaves foodItem null, so
		// getFoodItem can return null.
		try {
			JSONArray foodItemsArray = orderObject.getJSONArray("item");
			this.foodItem = new FoodItem(foodItemsArray.getJSONObject(0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getSubTotal() {
		return subTotal;
	}
}
