// Stand-in for the app's REST API, deals: the categories and deals of seed.json "deals" per domain (those not yet
// ended, with the app's search) and the banner deals.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DealsApi {

    private final ApiServer api;
    private final JsonArray categories;
    private final JsonArray deals;

    DealsApi(ApiServer api) {
        this.api = api;
        JsonObject seed = api.seedJson.getAsJsonObject("deals");
        categories = seed.getAsJsonArray("categories");
        deals = seed.getAsJsonArray("deals");
        api.route("v1/Deals/GetDealsCategories", true, this::getDealsCategories);
    }

    private JsonObject getDealsCategories(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        String search = call.str("search") == null ? "" : call.str("search").trim().toLowerCase();
        JsonArray list = new JsonArray();
        JsonArray banners = new JsonArray();
        int count = 0;
        for (JsonElement element : categories) {
            JsonObject category = element.getAsJsonObject();
            JsonArray found = new JsonArray();
            for (JsonElement deal : deals) {
                JsonObject json = deal.getAsJsonObject();
                String text = (json.get("title").getAsString() + " " + json.get("merchant").getAsString() + " " + json.get("description").getAsString()).toLowerCase();
                if (json.get("category_id").equals(category.get("id")) && text.contains(search)
                        && NewsApi.seconds(json.get("end_time").getAsString()) * 1000 > System.currentTimeMillis()) {
                    JsonObject reply = json.deepCopy();
                    reply.addProperty("start_time", NewsApi.seconds(json.get("start_time").getAsString()));
                    reply.addProperty("end_time", NewsApi.seconds(json.get("end_time").getAsString()));
                    found.add(reply);
                    if (json.has("banner") && json.get("banner").getAsBoolean()) {
                        banners.add(reply);
                    }
                }
            }
            if (category.get("domain_id").getAsString().equals(domainId) && found.size() > 0) {
                JsonObject reply = new JsonObject();
                reply.add("title", category.get("title"));
                reply.add("deals", found);
                list.add(reply);
                count += found.size();
            }
        }
        JsonObject response = new JsonObject();
        response.add("categories", list);
        response.add("banners", banners);
        response.addProperty("count", count);
        return response;
    }
}
