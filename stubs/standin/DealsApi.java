// Stand-in for the app's REST API, deals: the categories and deals of seed.json "deals" per domain (those not yet
// ended, with the app's search) and the banner deals, with the QR image of each deal's promo code served at qr_code_url.
package standin;

import java.io.IOException;
import java.io.OutputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DealsApi {

    /** path prefix of the promo codes' QR images: deals/qr/{promo code}.png */
    private static final String QR = "deals/qr/";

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
                    reply.addProperty("qr_code_url", api.getBaseUrl() + QR + json.get("promo_code").getAsString() + ".png");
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

    /** the QR image of a deal's promo code (GET deals/qr/{code}.png), 404 for a code no deal has */
    synchronized boolean serves(Call call) throws IOException {
        if (!call.route.startsWith(QR)) {
            return false;
        }
        String code = call.route.substring(QR.length()).replace(".png", "");
        byte[] body = new byte[0];
        for (JsonElement deal : deals) {
            if (code.equals(deal.getAsJsonObject().get("promo_code").getAsString())) {
                body = WalletApi.qrPng(code);
                call.exchange.getResponseHeaders().set("Content-Type", "image/png");
            }
        }
        call.exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
        try (OutputStream stream = call.exchange.getResponseBody()) {
            stream.write(body);
        }
        return true;
    }
}
