// Stand-in for the app's REST API, donations: the currencies a community takes donations in (with their limits), the
// donations to its donation causes (the seed's entities of type donation) paid with a saved card through the gateway or
// on the hosted checkout, and the monthly pledges they start, which the user can stop.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DonationsApi {

    private final ApiServer api;
    private final JsonArray currencies;
    private final List<Pledge> pledges = new ArrayList<>();
    private final List<String> donations = new ArrayList<>();
    private int nextId = 1;

    DonationsApi(ApiServer api) {
        this.api = api;
        currencies = api.seedJson.getAsJsonObject("donations").getAsJsonArray("currencies");
        for (Pledge pledge : api.gson.fromJson(api.seedJson.getAsJsonObject("donations").get("pledges"), Pledge[].class)) {
            pledge.id = nextId++;
            pledges.add(pledge);
        }
        api.route("v1/Donations/GetCurrencies", true, this::getCurrencies);
        api.route("v1/Donations/AddDonation", true, this::addDonation);
        api.route("v1/Donations/GetPledges", true, this::getPledges);
        api.route("v1/Donations/DeactivatePledge", true, this::deactivatePledge);
    }

    /** "email cause total currency monthly anonymous behalf-of" of each donation made */
    public synchronized List<String> getDonations() {
        return new ArrayList<>(donations);
    }

    private JsonObject getCurrencies(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        JsonArray list = new JsonArray();
        for (JsonElement currency : currencies) {
            if (currency.getAsJsonObject().get("domain_id").getAsString().equals(domainId)) {
                list.add(currency);
            }
        }
        JsonObject response = new JsonObject();
        response.add("currencies", list);
        return response;
    }

    private JsonObject addDonation(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        JsonObject cause = cause(domainId, call.require("entity_id"));
        JsonObject currency = null;
        for (JsonElement json : currencies) {
            JsonObject item = json.getAsJsonObject();
            if (item.get("domain_id").getAsString().equals(domainId) && item.get("currency_id").getAsString().equals(call.require("currency_id"))) {
                currency = item;
            }
        }
        if (currency == null) {
            throw new ApiServer.Failure(400, "CurrencyNotFoundException", "Donations are not taken in this currency").tell("Donation");
        }
        double total = Double.parseDouble(call.require("total"));
        if (total < currency.get("min_payment").getAsDouble() || total > currency.get("max_payment").getAsDouble()) {
            throw new ApiServer.Failure(400, "InvalidAmountException", "The amount must be between " + currency.get("min_payment").getAsInt()
                    + " and " + currency.get("max_payment").getAsInt()).tell("Donation");
        }
        String currencyName = currency.get("currency_name").getAsString();
        if (call.str("card_id") != null && !call.str("card_id").isEmpty()) {
            api.payments.chargeCard(call, call.str("card_id"), total, currencyName);
        } else {
            api.payments.takeOrder(call, call.require("order_id"), "donation", total);
        }
        boolean monthly = "1".equals(call.str("is_monthly"));
        boolean anonymous = "1".equals(call.str("anonymous"));
        String behalfOf = call.str("on_behalf_of") == null ? "" : call.str("on_behalf_of");
        donations.add(call.user.email + " " + cause.get("id").getAsString() + " " + total + " " + currencyName + " "
                + (monthly ? "monthly" : "once") + " " + (anonymous ? "anonymous" : "named") + " " + behalfOf);
        if (monthly) {
            Calendar next = Calendar.getInstance();
            next.add(Calendar.MONTH, 1);
            Pledge pledge = new Pledge();
            pledge.id = nextId++;
            pledge.user = call.user.email;
            pledge.domainId = domainId;
            pledge.currency = currencyName;
            pledge.paymentAmount = (int) total;
            pledge.isAnonymously = anonymous ? 1 : 0;
            pledge.nextBilling = new SimpleDateFormat("yyyy-MM-dd").format(next.getTime());
            pledge.donationProfileId = cause.get("id").getAsString();
            pledge.behalfOf = behalfOf;
            pledge.donationTitle = cause.get("title").getAsString();
            pledges.add(pledge);
        }
        return new JsonObject();
    }

    /** the community's donation cause of that id */
    private JsonObject cause(String domainId, String id) throws ApiServer.Failure {
        for (JsonElement json : api.seedJson.getAsJsonArray("entities")) {
            JsonObject entity = json.getAsJsonObject();
            if ("donation".equals(entity.get("type").getAsString()) && entity.get("domain_id").getAsString().equals(domainId)
                    && entity.get("id").getAsString().equals(id)) {
                return entity;
            }
        }
        throw new ApiServer.Failure(404, "EntityNotFoundException", "This cause does not take donations").tell("Donation");
    }

    private JsonObject getPledges(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        JsonArray list = new JsonArray();
        for (Pledge pledge : pledges) {
            if (pledge.user.equals(call.user.email) && pledge.domainId.equals(domainId)) {
                JsonObject json = api.gson.toJsonTree(pledge).getAsJsonObject();
                json.remove("user");
                json.remove("domain_id");
                json.addProperty("is_monthly", 1);
                json.addProperty("user_id", call.user.id);
                json.addProperty("user_name", (call.user.profile.fname + " " + call.user.profile.lname).trim());
                list.add(json);
            }
        }
        JsonObject response = new JsonObject();
        response.add("pledges", list);
        return response;
    }

    private JsonObject deactivatePledge(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        for (Pledge pledge : pledges) {
            if (String.valueOf(pledge.id).equals(call.require("donation_id")) && pledge.user.equals(call.user.email) && pledge.domainId.equals(domainId)) {
                if (pledge.isActive == 0) {
                    throw new ApiServer.Failure(400, "PledgeInactiveException", "This donation is already stopped").tell("Donation");
                }
                pledge.isActive = 0;
                return new JsonObject();
            }
        }
        throw new ApiServer.Failure(404, "PledgeNotFoundException", "This recurring donation does not exist").tell("Donation");
    }

    private static class Pledge {
        int id;
        String user;
        String domainId;
        String currency;
        int paymentAmount;
        int isActive = 1;
        int isAnonymously;
        String nextBilling;
        String donationProfileId;
        String behalfOf;
        String donationTitle;
    }
}
