/*
 * After the base handler's success processing, collects each object of the reply's "menu" array
 * into a list returned by getMenu.
 */
package mobi.ixtevan.http.handler;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;

/**
 * Handler of the menu reply: the list of menu entries.
 */
public class MenuHandler extends BaseHandler {

	private static final String TAG_MENU = "menu";

	private ArrayList<JSONObject> menu = new ArrayList<JSONObject>();

	public ArrayList<JSONObject> getMenu() {
		return menu;
	}

	@Override
	public void handleSuccess(JSONObject jsonObject) throws Exception {
		super.handleSuccess(jsonObject);

		// Clearing first stops a reused handler from piling up entries from an earlier reply; a
		// missing array leaves the list empty.
		menu.clear();
		JSONArray menuArray = response.optJSONArray(TAG_MENU);
		if (menuArray != null) {
			for (int i = 0; i < menuArray.length(); i++) {
				menu.add(menuArray.getJSONObject(i));
			}
		}
	}
}
