/*
 * Parses a page of restaurants. Each object in "restaurants" becomes a Restaurant, "has_more" goes
 * into the inherited hasMore field, and the response's "count" value is kept for getCount().
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Restaurant;

public class RestaurantsHandler extends BaseHandler {
	private int count;

	private ArrayList<Restaurant> restaurants;
	
	public RestaurantsHandler() {
		restaurants = new ArrayList<Restaurant>();

	}

	@Override
	public void handleSuccess(JSONObject response) throws Exception {
		super.handleSuccess(response);
		// Empties the list object a caller may already hold from an earlier getRestaurants() call,
		// before a fresh list replaces it below.
		restaurants.clear();
		
		JSONArray array = this.response.getJSONArray("restaurants");
		hasMore = this.response.optBoolean("has_more");

		final int arraySize = array.length();
		restaurants = new ArrayList<Restaurant>();
		Restaurant restaurant;
		JSONObject object;
		
		
		for (int i = 0; i < arraySize; i++) {
				object = array.getJSONObject(i);
				restaurant = new Restaurant(object);
			
				restaurants.add(restaurant);
			}
			
	
		// The count is taken from the response's own "count" field, not from the number of
		// restaurants parsed.
		count = this.response.optInt("count");
		
		
	}


	public ArrayList<Restaurant> getRestaurants() {
		return restaurants;
	}
	
	public int getCount(){
		return count;
	}

}
