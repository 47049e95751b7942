/*
 * Extends category parsing with banner deals: after the base class fills the categories, the
 * optional banners array is turned into Deal objects.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Deal;

/**
 * Handler for deal categories, including banner deals
 */
public class DealsCategoriesHandler extends CategoriesHandler {

    private ArrayList<Deal> banners;

    public DealsCategoriesHandler(Class clazz) {
        super(clazz);
        this.banners = new ArrayList<>();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);
        if (this.response.has("banners")) {
            JSONArray banners = this.response.getJSONArray("banners");
            for (int i = 0; i < banners.length(); i++) {
                this.banners.add(new Deal(banners.optJSONObject(i)));
            }
        } else banners.clear();
    }

    public ArrayList<Deal> getBannerItems() {
        return banners;
    }

}
