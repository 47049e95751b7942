// Stand-in for the app's REST API, deals: the categories and deals of seed.json "deals" per domain (those not yet
// ended, with the app's search), the banner deals, and for each promo code a QR image (zxing) served back by MediaApi.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class DealsApi {

    private final ApiServer api;
    private final JsonArray categories;
    private final JsonArray deals;
    /** deal id → the URL its promo code's QR image is served at */
    private final Map<String, String> qrCodes = new HashMap<>();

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
                    if (json.has("promo_code")) {
                        reply.addProperty("qr_code_url", qrCodes.computeIfAbsent(json.get("id").getAsString(),
                                id -> api.media.store("qr-" + id + ".png", qr(json.get("promo_code").getAsString()))));
                    }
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

    /** the text as a QR code, a PNG of 4 pixels a module */
    private static byte[] qr(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
            BufferedImage image = new BufferedImage(matrix.getWidth() * 4, matrix.getHeight() * 4, BufferedImage.TYPE_BYTE_BINARY);
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x / 4, y / 4) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
