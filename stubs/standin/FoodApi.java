// Stand-in for the app's REST API, food delivery: a community's restaurants and their menus (items with options and
// prices), the orders placed (priced from the menu here, paid in cash on delivery or by card through the Gateway), their
// status until the restaurant delivers them, and the users' delivery addresses with the community's own locations.
package standin;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class FoodApi {

    private static final int PAGE = 10;
    private static final String[] ADDRESS_FIELDS = {"address_type", "address_name", "country", "city", "region", "street", "building", "floor", "more_information"};

    private final ApiServer api;
    private final JsonObject seed;
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> addresses = new ArrayList<>();
    private int nextId = 1;
    private int nextOrderId = 1;

    FoodApi(ApiServer api) {
        this.api = api;
        seed = api.seedJson.getAsJsonObject("food");
        for (JsonElement address : seed.getAsJsonArray("addresses")) {
            addresses.add(address.getAsJsonObject().deepCopy());
            nextId = Math.max(nextId, address.getAsJsonObject().get("id").getAsInt() + 1);
        }
        api.route("v1/Food/GetRestaurants", true, this::getRestaurants);
        api.route("v1/Food/GetFoodCategories", true, this::getFoodCategories);
        api.route("v1/Food/PostOrder", true, this::postOrder);
        api.route("v1/Food/GetOrders", true, call -> orders(call, false));
        api.route("v1/Food/GetHistoryOrders", true, call -> orders(call, true));
        api.route("v1/Addresses/GetAddresses", true, this::getAddresses);
        api.route("v1/Addresses/NewAddress", true, call -> saveAddress(call, null));
        api.route("v1/Addresses/EditAddress", true, call -> saveAddress(call, address(call)));
        api.route("v1/Addresses/DeleteAddress", true, this::deleteAddress);
        api.route("v1/Addresses/GetLocations", true, this::getLocations);
    }

    /** the restaurant's side: the order is delivered (or picked up) and leaves the current orders for the history */
    public synchronized void deliver(int orderId) {
        for (JsonObject order : orders) {
            if (order.get("id").getAsInt() == orderId) {
                order.addProperty("order_state", order.get("pickup").getAsInt() == 1 ? 6 : 3);
            }
        }
    }

    /** "id restaurant total payment-method state" of each order placed */
    public synchronized List<String> getOrders() {
        List<String> list = new ArrayList<>();
        for (JsonObject order : orders) {
            list.add(order.get("id").getAsInt() + " " + order.get("restaurant_name").getAsString() + " " + order.get("total").getAsString()
                    + " " + order.get("payment_method").getAsInt() + " " + order.get("order_state").getAsInt());
        }
        return list;
    }

    /** "name: city, street" of each of the user's addresses */
    public synchronized List<String> getAddresses(String email) {
        List<String> list = new ArrayList<>();
        for (JsonObject address : addresses) {
            if (address.get("user").getAsString().equals(email)) {
                list.add(address.get("address_name").getAsString() + ": " + address.get("city").getAsString() + ", " + address.get("street").getAsString());
            }
        }
        return list;
    }

    // restaurants and menus

    private JsonObject getRestaurants(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        String search = call.str("search") == null ? "" : call.str("search").toLowerCase();
        JsonArray list = new JsonArray();
        for (JsonElement json : seed.getAsJsonArray("restaurants")) {
            JsonObject restaurant = json.getAsJsonObject().deepCopy();
            if (restaurant.get("domain_id").getAsString().equals(domainId) && restaurant.get("name").getAsString().toLowerCase().contains(search)) {
                restaurant.remove("categories");
                list.add(restaurant);
            }
        }
        int current = 0;
        for (JsonObject order : orders) {
            current += mine(call, order, domainId) && order.get("order_state").getAsInt() < 3 ? 1 : 0;
        }
        JsonObject response = new JsonObject();
        response.add("restaurants", list);
        response.addProperty("count", current);
        response.addProperty("has_more", false);
        return response;
    }

    private JsonObject getFoodCategories(Call call) throws ApiServer.Failure {
        JsonObject restaurant = restaurant(call);
        String search = call.str("search") == null ? "" : call.str("search").toLowerCase();
        JsonArray categories = new JsonArray();
        for (JsonElement json : restaurant.getAsJsonArray("categories")) {
            JsonObject category = json.getAsJsonObject().deepCopy();
            JsonArray items = new JsonArray();
            for (JsonElement item : category.getAsJsonArray("items")) {
                if (item.getAsJsonObject().get("name").getAsString().toLowerCase().contains(search)) {
                    items.add(menuItem(restaurant, category, item.getAsJsonObject()));
                }
            }
            category.add("items", items);
            if (items.size() > 0 || search.isEmpty()) {
                categories.add(category);
            }
        }
        JsonObject response = new JsonObject();
        response.add("categories", categories);
        return response;
    }

    /** an item as object.FoodItem reads it, its options too */
    private static JsonObject menuItem(JsonObject restaurant, JsonObject category, JsonObject item) {
        JsonObject json = item.deepCopy();
        json.addProperty("category_id", category.get("id").getAsInt());
        json.addProperty("currency_type", restaurant.get("currency_type").getAsString());
        for (String options : new String[]{"customizations_items", "add_on_items"}) {
            if (json.has(options)) {
                for (JsonElement option : json.getAsJsonObject(options).getAsJsonArray("items")) {
                    option.getAsJsonObject().addProperty("currency_type", restaurant.get("currency_type").getAsString());
                }
            }
        }
        return json;
    }

    private JsonObject restaurant(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        for (JsonElement json : seed.getAsJsonArray("restaurants")) {
            JsonObject restaurant = json.getAsJsonObject();
            if (restaurant.get("domain_id").getAsString().equals(domainId) && restaurant.get("id").getAsString().equals(call.require("restaurant_id"))) {
                return restaurant;
            }
        }
        throw new ApiServer.Failure(404, "RestaurantNotFoundException", "This restaurant is not in this community").tell("Order");
    }

    // orders

    private JsonObject postOrder(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        JsonObject restaurant = restaurant(call);
        if (restaurant.get("is_closed").getAsInt() != 0) {
            throw new ApiServer.Failure(400, "RestaurantClosedException", "The restaurant is closed").tell("Order");
        }
        JsonElement items = call.params.get("items");
        JsonArray lines = items != null && items.isJsonPrimitive() ? JsonParser.parseString(items.getAsString()).getAsJsonArray()
                : items != null && items.isJsonArray() ? items.getAsJsonArray() : new JsonArray();
        if (lines.size() == 0) {
            throw new ApiServer.Failure(400, "EmptyOrderException", "The order has no items").tell("Order");
        }
        String currency = restaurant.get("currency_type").getAsString();
        double subtotal = 0;
        JsonArray details = new JsonArray();
        for (JsonElement line : lines) {
            JsonObject ordered = line.getAsJsonObject();
            JsonObject item = item(restaurant, ordered.get("item_id").getAsString());
            int quantity = ordered.get("item_quantity").getAsInt();
            double unit = item.get("item_price").getAsDouble();
            if (ordered.has("additional_items")) {
                for (JsonElement extra : ordered.getAsJsonArray("additional_items")) {
                    unit += option(item, extra.getAsJsonObject().get("id").getAsString()).get("item_price").getAsDouble();
                }
            }
            if (quantity < 1) {
                throw new ApiServer.Failure(400, "InvalidQuantityException", "Each item needs a quantity of at least 1").tell("Order");
            }
            subtotal += unit * quantity;
            JsonArray food = new JsonArray();
            food.add(item);
            JsonObject detail = new JsonObject();
            detail.addProperty("additional_details", ordered.has("item_details") ? ordered.get("item_details").getAsString() : "");
            detail.addProperty("item_quantity", String.valueOf(quantity));
            detail.addProperty("item_sub_total", money(unit * quantity));
            detail.addProperty("total", money(unit * quantity));
            detail.add("item", food);
            details.add(detail);
        }
        boolean pickup = "1".equals(call.str("is_pick_up"));
        double fee = pickup ? 0 : restaurant.get("delivery_fee").getAsDouble();
        if (!pickup && subtotal + fee < restaurant.get("minimum_order").getAsDouble()) {
            throw new ApiServer.Failure(400, "MinimumOrderException", "The order is below the restaurant's minimum").tell("Order");
        }
        if (!pickup && (call.str("address_details") == null || call.str("address_details").isEmpty())) {
            throw new ApiServer.Failure(400, "AddressRequiredException", "Please set the delivery address").tell("Order");
        }
        double total = subtotal + fee;
        int method = Integer.parseInt(call.require("payment_method"));
        if (method == 3 && call.str("order_id") != null && !call.str("order_id").isEmpty()) {
            api.payments.takeOrder(call, call.str("order_id"), "food_delivery", total);
        } else if (method == 3) {
            api.payments.chargeCard(call, call.require("card_id"), total, currency);
        } else if (method != 1 && method != 2) {
            throw new ApiServer.Failure(400, "PaymentMethodException", "This payment method is not taken").tell("Order");
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", nextOrderId++);
        order.addProperty("user", call.user.email);
        order.addProperty("domain_id", domainId);
        order.addProperty("restaurant_id", restaurant.get("id").getAsString());
        order.addProperty("restaurant_name", restaurant.get("name").getAsString());
        order.addProperty("restaurant_image", restaurant.get("image_url").getAsString());
        order.addProperty("currency_type", currency);
        order.addProperty("details", call.str("notes"));
        order.addProperty("phone_number", call.str("mobile"));
        order.addProperty("address", pickup ? "" : call.str("address_details"));
        order.addProperty("pickup", pickup ? 1 : 0);
        order.addProperty("delivery_type", pickup ? 2 : 1);
        order.addProperty("payment_method", method);
        order.addProperty("order_state", 1);
        // seconds, as OrdersAdapter reads it
        order.addProperty("order_time", String.valueOf(System.currentTimeMillis() / 1000));
        order.addProperty("delivery_fee", money(fee));
        order.addProperty("tax", "0.00");
        order.addProperty("total", money(total));
        order.addProperty("user_id", call.user.id);
        order.addProperty("user_name", (call.user.profile.fname + " " + call.user.profile.lname).trim());
        order.add("order_details", details);
        orders.add(0, order);
        return new JsonObject();
    }

    private static JsonObject item(JsonObject restaurant, String id) throws ApiServer.Failure {
        for (JsonElement category : restaurant.getAsJsonArray("categories")) {
            for (JsonElement item : category.getAsJsonObject().getAsJsonArray("items")) {
                if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                    if (item.getAsJsonObject().has("out_of_stock") && item.getAsJsonObject().get("out_of_stock").getAsInt() == 1) {
                        break;
                    }
                    return menuItem(restaurant, category.getAsJsonObject(), item.getAsJsonObject());
                }
            }
        }
        throw new ApiServer.Failure(404, "ItemNotFoundException", "An item of the order is not on the menu").tell("Order");
    }

    private static JsonObject option(JsonObject item, String id) throws ApiServer.Failure {
        for (String options : new String[]{"customizations_items", "add_on_items"}) {
            if (item.has(options)) {
                for (JsonElement option : item.getAsJsonObject(options).getAsJsonArray("items")) {
                    if (option.getAsJsonObject().get("id").getAsString().equals(id)) {
                        return option.getAsJsonObject();
                    }
                }
            }
        }
        throw new ApiServer.Failure(404, "ItemNotFoundException", "An option of the order is not on the menu").tell("Order");
    }

    private JsonObject orders(Call call, boolean history) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        int page = call.str("page") == null ? 1 : Integer.parseInt(call.str("page"));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject order : orders) {
            if (mine(call, order, domainId) && (order.get("order_state").getAsInt() >= 3) == history) {
                mine.add(order);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(mine.size(), page * PAGE); i++) {
            list.add(mine.get(i));
        }
        JsonObject response = new JsonObject();
        response.add(history ? "food_order_history" : "food_order", list);
        response.addProperty("has_more", mine.size() > page * PAGE);
        return response;
    }

    private static boolean mine(Call call, JsonObject order, String domainId) {
        return order.get("user").getAsString().equals(call.user.email) && order.get("domain_id").getAsString().equals(domainId);
    }

    private static String money(double value) {
        return String.format("%.2f", value);
    }

    // addresses

    private JsonObject getAddresses(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        JsonArray list = new JsonArray();
        for (JsonObject address : addresses) {
            if (address.get("user").getAsString().equals(call.user.email) && address.get("domain_id").getAsString().equals(domainId)) {
                list.add(addressJson(address));
            }
        }
        JsonObject response = new JsonObject();
        response.add("addresses", list);
        response.addProperty("address_type", seed.get("address_type").getAsInt());
        return response;
    }

    private JsonObject saveAddress(Call call, JsonObject address) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        for (String required : new String[]{"address_name", "city", "region", "street"}) {
            call.require(required);
        }
        if (address == null) {
            address = new JsonObject();
            address.addProperty("id", nextId++);
            address.addProperty("user", call.user.email);
            address.addProperty("domain_id", domainId);
            addresses.add(address);
        }
        address.addProperty("longitude", Double.parseDouble(call.require("longitude")));
        address.addProperty("latitude", Double.parseDouble(call.require("latitude")));
        for (String field : ADDRESS_FIELDS) {
            address.addProperty(field, call.str(field) == null ? "" : call.str(field));
        }
        JsonArray list = new JsonArray();
        list.add(addressJson(address));
        JsonObject response = new JsonObject();
        response.add("addresses", list);
        response.addProperty("address_type", seed.get("address_type").getAsInt());
        return response;
    }

    private JsonObject deleteAddress(Call call) throws ApiServer.Failure {
        addresses.remove(address(call));
        return new JsonObject();
    }

    /** the user's address of address_id */
    private JsonObject address(Call call) throws ApiServer.Failure {
        for (JsonObject address : addresses) {
            if (address.get("id").getAsString().equals(call.require("address_id")) && address.get("user").getAsString().equals(call.user.email)) {
                return address;
            }
        }
        throw new ApiServer.Failure(404, "AddressNotFoundException", "This address does not exist").tell("Address");
    }

    /** as object.Address reads it: the place, with the details in location[0] */
    private static JsonObject addressJson(JsonObject address) {
        JsonObject location = new JsonObject();
        location.addProperty("id", address.get("id").getAsInt());
        location.addProperty("map_available", 1);
        for (String field : ADDRESS_FIELDS) {
            location.add(field, address.get(field));
        }
        JsonArray locations = new JsonArray();
        locations.add(location);
        JsonObject json = new JsonObject();
        json.add("id", address.get("id"));
        json.add("longitude", address.get("longitude"));
        json.add("latitude", address.get("latitude"));
        json.add("location", locations);
        return json;
    }

    private JsonObject getLocations(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        JsonArray list = new JsonArray();
        for (JsonElement location : seed.getAsJsonArray("locations")) {
            if (location.getAsJsonObject().get("domain_id").getAsString().equals(domainId)) {
                list.add(location);
            }
        }
        JsonObject response = new JsonObject();
        response.add("addresses", list);
        return response;
    }
}
