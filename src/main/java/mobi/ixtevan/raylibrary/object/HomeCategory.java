/*
 * Describes one home category parsed from JSON. It holds a title and whether to show it, a layout
 * code, a sort order, a domain id, the integer feature ids it refers to, and its list of Card
 * objects. All parsing is done in the constructor. Both lists are created at declaration and
 * returned live by the getters.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class HomeCategory extends RayBaseObject {
    private int id;
    private String title;
    private Boolean showTitle;
    private int layoutType;
    private int order;
    private ArrayList<Integer> featureIds = new ArrayList<>();
    private String domainId;
    private ArrayList<Card> cards = new ArrayList<>();

    public HomeCategory(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        title = jsonObject.optString("title");
        // show_title counts as true only when it equals exactly 1, and any other number gives
        // false.
        showTitle = jsonObject.optInt("show_title") == 1;
        layoutType = jsonObject.optInt("layout");
        JSONArray array = jsonObject.optJSONArray("features_ids");
        // If optJSONArray returns null, the loop condition stops before the first pass and
        // featureIds stays empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            featureIds.add(array.optInt(i));
        }
        order = jsonObject.optInt("order");
        domainId = jsonObject.optString("domain_id");
        // cards is filled only when the key is present, and each element becomes a Card in array
        // order.
        if(jsonObject.has("cards")){
            JSONArray cardsArray = jsonObject.optJSONArray("cards");
            for (int i = 0; i < cardsArray.length(); i++) {
                cards.add(new Card(cardsArray.optJSONObject(i)));
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getShowTitle() {
        return showTitle;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getOrder() {
        return order;
    }

    public String getDomainId() {
        return domainId;
    }

    public ArrayList<Card> getCards() {
        return cards;
    }

    public ArrayList<Integer> getFeatureIds() {
        return featureIds;
    }
}
