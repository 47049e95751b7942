/*
 * Pairs a currency's name and symbol read from a JSON object; unlike its neighbours it does not
 * extend RayBaseObject.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;

public class Currency {

	private String name;
	private String symbol;

	public Currency(JSONObject obj) {

		name = obj.optString("name");
		symbol = obj.optString("symbol");
	}

	public String getName() {

		return name;
	}

	public String getSymbol() {

		return symbol;
	}
}
