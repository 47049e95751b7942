// Stand-in for the app's REST API, payments: the user's dues (totals and lists from their amounts, payments and dates),
// saved cards, orders paid on the hosted checkout page it serves (web/v1/Payments/AreebaHostedCheckout, leading to
// web/v1/payments/validatePayment once paid) and the merchants of scan-to-pay. Every card charge goes through the
// Gateway stand-in, which declines unless a test has told it to accept.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class PaymentsApi {

    private static final String CHECKOUT = "web/v1/Payments/AreebaHostedCheckout";
    private static final String VALIDATE = "web/v1/payments/validatePayment";
    private static final long DAY = 86400;

    private final ApiServer api;
    /** the card payment gateway every charge goes through */
    public final Gateway gateway = new Gateway();
    private final JsonObject currency;
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final Map<String, Due> dues = new LinkedHashMap<>();
    private final List<Merchant> merchants = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** seconds; the seed's days count from the stand-in's start */
    private final long start = System.currentTimeMillis() / 1000;
    private int nextId = 1;

    PaymentsApi(ApiServer api) {
        this.api = api;
        JsonObject seed = api.seedJson.getAsJsonObject("payments");
        currency = seed.getAsJsonObject("currency");
        for (Card card : api.gson.fromJson(seed.get("cards"), Card[].class)) {
            cards.put(card.id, card);
        }
        for (Due due : api.gson.fromJson(seed.get("dues"), Due[].class)) {
            for (Paid paid : due.payments) {
                paid.id = nextId++;
                paid.date = start + paid.days * DAY;
            }
            due.issuedOn = start + due.issuedDays * DAY;
            due.dueDate = start + due.dueDays * DAY;
            dues.put(due.id, due);
        }
        merchants.addAll(List.of(api.gson.fromJson(seed.get("merchants"), Merchant[].class)));

        api.route("v1/Dues/GetDues", true, this::getDues);
        api.route("v1/Dues/PayDue", true, this::payDue);
        api.route("v1/Payments/GetCards", true, this::getCards);
        api.route("v1/Payments/DeleteCard", true, this::deleteCard);
        api.route("v1/Payments/CreateOrder", true, this::createOrder);
        api.route("v1/Payments/GetPaymentDetails", true, this::getPaymentDetails);
        api.route("v1/Payments/PayAmount", true, this::payAmount);
    }

    /** what has been paid on the due so far */
    public synchronized double getPaid(String dueId) {
        return dues.get(dueId).paid();
    }

    public synchronized boolean hasCard(String cardId) {
        return cards.containsKey(cardId);
    }

    // dues

    private JsonObject getDues(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        String search = call.str("search") == null ? "" : call.str("search").toLowerCase();
        JsonArray upcoming = new JsonArray();
        JsonArray settled = new JsonArray();
        double overdue = 0;
        double unpaid = 0;
        double paid = 0;
        for (Due due : dues.values()) {
            if (!due.user.equals(call.user.email) || !due.domainId.equals(domainId) || !due.reason.toLowerCase().contains(search)) {
                continue;
            }
            paid += due.paid();
            if (!due.settled()) {
                unpaid += due.remaining();
                overdue += due.overdue() ? due.remaining() : 0;
            }
            (due.settled() ? settled : upcoming).add(due.json());
        }
        JsonArray categories = new JsonArray();
        categories.add(category("Upcoming", "Dues to pay", upcoming));
        categories.add(category("Paid", "Settled dues", settled));
        JsonObject response = new JsonObject();
        response.add("categories", categories);
        response.addProperty("total_overdue", overdue);
        response.addProperty("total_upcoming", unpaid);
        response.addProperty("total_paid", paid);
        response.add("currency", currency);
        return response;
    }

    private static JsonObject category(String title, String subtitle, JsonArray items) {
        JsonObject category = new JsonObject();
        category.addProperty("title", title);
        category.addProperty("subtitle", subtitle);
        category.add("items", items);
        return category;
    }

    private JsonObject payDue(Call call) throws ApiServer.Failure {
        Due due = due(call, call.require("due_id"));
        double total = Double.parseDouble(call.require("total"));
        checkAmount(due, total);
        chargeCard(call, call.require("card_id"), total, due.currency);
        due.pay(total, nextId++, now());
        return new JsonObject();
    }

    /** the user's due in the call's domain */
    private Due due(Call call, String id) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        Due due = dues.get(id);
        if (due == null || !due.user.equals(call.user.email) || !due.domainId.equals(domainId)) {
            throw new ApiServer.Failure(404, "DueNotFoundException", "This due does not exist").tell("Dues");
        }
        return due;
    }

    private static void checkAmount(Due due, double total) throws ApiServer.Failure {
        if (due.settled()) {
            throw new ApiServer.Failure(400, "DueSettledException", "This due is already paid").tell("Dues");
        }
        if (total <= 0 || total > due.remaining() + 0.001 || (!due.allowPartial && Math.abs(total - due.remaining()) > 0.001)) {
            throw new ApiServer.Failure(400, "InvalidAmountException", "The amount must be between 0 and " + due.remaining()
                    + (due.allowPartial ? "" : " and pay the whole due")).tell("Dues");
        }
    }

    // cards

    private JsonObject getCards(Call call) throws ApiServer.Failure {
        api.memberDomain(call);
        JsonArray list = new JsonArray();
        for (Card card : cards.values()) {
            if (card.user.equals(call.user.email)) {
                JsonObject json = api.gson.toJsonTree(card).getAsJsonObject();
                json.remove("user");
                list.add(json);
            }
        }
        JsonObject response = new JsonObject();
        response.add("cards", list);
        return response;
    }

    private JsonObject deleteCard(Call call) throws ApiServer.Failure {
        api.memberDomain(call);
        cards.remove(card(call, call.require("card_id")).id);
        return new JsonObject();
    }

    /** charges the user's saved card through the gateway */
    void chargeCard(Call call, String cardId, double total, String currency) throws ApiServer.Failure {
        gateway.charge(call.user.email, card(call, cardId).id, total, currency);
    }

    private Card card(Call call, String id) throws ApiServer.Failure {
        Card card = cards.get(id);
        if (card == null || !card.user.equals(call.user.email)) {
            throw new ApiServer.Failure(404, "CardNotFoundException", "This card is not saved anymore").tell("Payment");
        }
        return card;
    }

    // orders and the hosted checkout

    private JsonObject createOrder(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        double total = Double.parseDouble(call.require("total"));
        if ("due".equals(call.require("order_type"))) {
            checkAmount(due(call, call.require("entity_id")), total);
        } else if (total <= 0) {
            throw new ApiServer.Failure(400, "InvalidAmountException", "The amount must be more than 0").tell("Payment");
        }
        Order order = newOrder(call.user.email, domainId, call.require("order_type"), call.str("entity_id"), total, call.require("currency"));
        JsonObject response = new JsonObject();
        response.addProperty("order_id", order.id);
        return response;
    }

    Order newOrder(String email, String domainId, String type, String entityId, double total, String currency) {
        Order order = new Order();
        order.id = "ord-" + (nextId++) + "-" + Integer.toHexString(api.random.nextInt(0x10000));
        order.email = email;
        order.domainId = domainId;
        order.type = type;
        order.entityId = entityId;
        order.total = total;
        order.currency = currency;
        orders.put(order.id, order);
        return order;
    }

    /** the user's order of that type paid on the checkout and not yet taken, which it now is */
    Order takeOrder(Call call, String id, String type, double total) throws ApiServer.Failure {
        Order order = order(call, id, true);
        if (order.used || !order.type.equals(type) || Math.abs(order.total - total) > 0.001) {
            throw new ApiServer.Failure(400, "OrderMismatchException", "This payment is not for this order").tell("Payment");
        }
        order.used = true;
        return order;
    }

    /** the user's order; when paid must be true, an order the checkout has paid */
    Order order(Call call, String id, boolean paid) throws ApiServer.Failure {
        Order order = orders.get(id);
        if (order == null || !order.email.equals(call.user.email)) {
            throw new ApiServer.Failure(404, "OrderNotFoundException", "This payment does not exist").tell("Payment");
        }
        if (paid && !order.paid) {
            throw new ApiServer.Failure(402, "OrderNotPaidException", "This payment was not completed").tell("Payment");
        }
        return order;
    }

    /** the checkout page charges the card typed on it for the order; paid, it leads to the validation page */
    synchronized boolean serves(Call call) throws IOException {
        if (!call.route.equals(CHECKOUT) && !call.route.equals(VALIDATE)) {
            return false;
        }
        Order order = orders.get(call.str("order_id"));
        if (order == null || call.route.equals(CHECKOUT) && !order.domainId.equals(call.str("domain_id"))) {
            page(call, 404, "Unknown order", null);
        } else if (call.route.equals(VALIDATE)) {
            page(call, order.paid ? 200 : 402, order.paid ? "Payment accepted" : "Payment not completed", null);
        } else {
            try {
                if (!order.paid) {
                    gateway.charge(order.email, "checkout", order.total, order.currency);
                    order.paid = true;
                    if ("due".equals(order.type)) {
                        dues.get(order.entityId).pay(order.total, nextId++, now());
                    }
                }
                page(call, 302, "Payment accepted", api.getBaseUrl() + VALIDATE + "?order_id=" + order.id);
            } catch (ApiServer.Failure declined) {
                page(call, 200, "Checkout: " + declined.getMessage(), null);
            }
        }
        return true;
    }

    private static void page(Call call, int status, String text, String location) throws IOException {
        byte[] body = ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        call.exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        if (location != null) {
            call.exchange.getResponseHeaders().set("Location", location);
        }
        call.exchange.sendResponseHeaders(status, body.length);
        try (OutputStream stream = call.exchange.getResponseBody()) {
            stream.write(body);
        }
    }

    // scan to pay

    private JsonObject getPaymentDetails(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        String qrId = call.require("qr_id");
        for (Merchant merchant : merchants) {
            if (merchant.qrId.equals(qrId) && merchant.domainId.equals(domainId)) {
                Order order = newOrder(call.user.email, domainId, "SCAN_QR", merchant.qrId, Double.parseDouble(merchant.amount), merchant.currency);
                JsonObject response = new JsonObject();
                response.addProperty("order_id", order.id);
                response.addProperty("merchant_name", merchant.name);
                response.addProperty("image_url", merchant.imageUrl);
                response.addProperty("amount", merchant.amount);
                response.addProperty("currency", merchant.currency);
                return response;
            }
        }
        throw new ApiServer.Failure(404, "MerchantNotFoundException", "This code is not a merchant's of this community").tell("Pay merchant");
    }

    private JsonObject payAmount(Call call) throws ApiServer.Failure {
        Order order = order(call, call.require("order_id"), false);
        if (order.paid) {
            throw new ApiServer.Failure(400, "OrderPaidException", "This payment is already done").tell("Payment");
        }
        chargeCard(call, call.require("card_id"), order.total, order.currency);
        order.paid = true;
        return new JsonObject();
    }

    private long now() {
        return System.currentTimeMillis() / 1000;
    }

    // the store

    private static class Card {
        String id;
        String user;
        String status;
        String brand;
        String expiry;
        String fundingMethod;
        String issuer;
        String number;
        String scheme;
    }

    private static class Due {
        String id;
        String user;
        String domainId;
        String reason;
        String description;
        double amount;
        String currency;
        /** days from the stand-in's start */
        int issuedDays;
        int dueDays;
        /** seconds */
        long issuedOn;
        long dueDate;
        boolean allowPartial;
        List<Paid> payments = new ArrayList<>();

        double paid() {
            double sum = 0;
            for (Paid paid : payments) {
                sum += paid.amount;
            }
            return sum;
        }

        double remaining() {
            return Math.max(0, amount - paid());
        }

        boolean settled() {
            return remaining() < 0.001;
        }

        boolean overdue() {
            return !settled() && dueDate < System.currentTimeMillis() / 1000;
        }

        void pay(double total, int id, long date) {
            Paid paid = new Paid();
            paid.id = id;
            paid.amount = total;
            paid.date = date;
            payments.add(paid);
        }

        /** as object.Dues reads it */
        JsonObject json() {
            JsonArray list = new JsonArray();
            for (Paid paid : payments) {
                JsonObject payment = new JsonObject();
                payment.addProperty("id", paid.id);
                payment.addProperty("payment_amount", paid.amount);
                payment.addProperty("payment_currency", currency);
                payment.addProperty("date", paid.date);
                list.add(payment);
            }
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("reason", reason);
            json.addProperty("description", description);
            json.addProperty("payment_amount", String.valueOf(amount));
            json.addProperty("payment_currency", currency);
            json.addProperty("remaining_amount", remaining());
            json.addProperty("allow_partial", allowPartial ? 1 : 0);
            json.addProperty("allow_payment", 1);
            json.addProperty("issued_on", issuedOn);
            json.addProperty("due_date", dueDate);
            json.addProperty("domain_id", Integer.parseInt(domainId));
            json.addProperty("is_settled", settled() ? 1 : 0);
            json.addProperty("is_partially_settled", !settled() && !payments.isEmpty() ? 1 : 0);
            json.addProperty("settlement_date", settled() ? payments.get(payments.size() - 1).date : 0);
            json.addProperty("is_overdue", overdue() ? 1 : 0);
            json.addProperty("status", settled() ? "paid" : overdue() ? "overdue" : "upcoming");
            json.add("payments", list);
            return json;
        }
    }

    private static class Paid {
        int id;
        double amount;
        /** days from the stand-in's start (seed), seconds */
        int days;
        long date;
    }

    private static class Merchant {
        String qrId;
        String domainId;
        String name;
        String imageUrl;
        String amount;
        String currency;
    }

    static class Order {
        String id;
        String email;
        String domainId;
        String type;
        String entityId;
        double total;
        String currency;
        boolean paid;
        /** taken by the donation or food order it paid for */
        boolean used;
    }
}
