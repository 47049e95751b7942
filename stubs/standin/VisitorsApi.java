// Stand-in for the app's REST API, visitors: the codes a member issues for his visitors (Visitors/AddVisitor) and the visit
// requests to a company's host (VisitRequests/*), with the companies and their hosts from seed.json ("visitors").
package standin;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class VisitorsApi {

    private final ApiServer api;
    private final List<Company> companies = new ArrayList<>();
    private final List<JsonObject> visitors = new ArrayList<>();
    private final List<JsonObject> visitRequests = new ArrayList<>();

    VisitorsApi(ApiServer api) {
        this.api = api;
        JsonObject seed = api.seedJson.getAsJsonObject("visitors");
        if (seed != null) {
            for (JsonElement company : seed.getAsJsonArray("companies")) {
                companies.add(api.gson.fromJson(company, Company.class));
            }
        }
        api.route("v1/Visitors/AddVisitor", true, this::addVisitor);
        api.route("v1/VisitRequests/GetCompanies", true, this::getCompanies);
        api.route("v1/VisitRequests/GetHosts", true, this::getHosts);
        api.route("v1/VisitRequests/SubmitVisitRequest", true, this::submitVisitRequest);
    }

    /** the visitors registered by the member: {host_email, code, name, email, mobile_number, company_name, title_position} */
    public synchronized List<JsonObject> getVisitors() {
        return new ArrayList<>(visitors);
    }

    /** the visit requests stored for the host (his username): {company_id, host_username, email} */
    public synchronized List<JsonObject> getVisitRequests(String hostUsername) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject request : visitRequests) {
            if (request.get("host_username").getAsString().equalsIgnoreCase(hostUsername)) {
                list.add(request);
            }
        }
        return list;
    }

    // a visitor: the fields the app sends ({field_id, value_field[]}) with a name; the code lets him in for the visit
    private JsonObject addVisitor(Call call) throws ApiServer.Failure {
        api.memberDomain(call);
        if (!String.valueOf(call.user.id).equals(call.require("user_id"))) {
            throw new ApiServer.Failure(403, "NotAllowedException", "You can register visitors only for yourself");
        }
        JsonElement fields = call.params.get("fields");
        if (fields != null && fields.isJsonPrimitive()) {
            fields = JsonParser.parseString(fields.getAsString());
        }
        JsonObject visitor = new JsonObject();
        visitor.addProperty("host_email", call.user.email);
        for (JsonElement field : fields == null || !fields.isJsonArray() ? new JsonArray() : fields.getAsJsonArray()) {
            JsonArray values = field.getAsJsonObject().getAsJsonArray("value_field");
            visitor.addProperty(field.getAsJsonObject().get("field_id").getAsString(), values.size() == 0 ? "" : values.get(0).getAsString().trim());
        }
        if (!visitor.has("name") || visitor.get("name").getAsString().isEmpty()) {
            throw new ApiServer.Failure(400, "BadRequestException", "The visitor's name is required").tell("Visitor");
        }
        String code = String.format("%06d", api.random.nextInt(1000000));
        visitor.addProperty("code", code);
        visitors.add(visitor);
        JsonObject info = new JsonObject();
        info.addProperty("code_active", code);
        info.addProperty("visitor_name", visitor.get("name").getAsString());
        JsonObject response = new JsonObject();
        response.add("digital_secretary_info_value", info);
        return response;
    }

    private JsonObject getCompanies(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        JsonArray data = new JsonArray();
        for (Company company : companies) {
            if (company.domainId.equals(domainId)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", company.id);
                item.addProperty("title", company.title);
                item.addProperty("icon_url", company.iconUrl);
                data.add(item);
            }
        }
        JsonObject response = new JsonObject();
        response.add("data", data);
        return response;
    }

    // WeirdAPIHandler's envelope: info[] and only_allows_receptionist at the top level
    private JsonObject getHosts(Call call) throws ApiServer.Failure {
        call.topLevel = true;
        Company company = company(call);
        String query = call.str("query") == null ? "" : call.str("query").trim().toLowerCase();
        JsonArray info = new JsonArray();
        for (String username : company.hosts) {
            String name = name(username);
            if (name.toLowerCase().contains(query)) {
                JsonObject host = new JsonObject();
                host.addProperty("name", name);
                host.addProperty("username", username);
                host.addProperty("pic_url", "");
                info.add(host);
            }
        }
        JsonObject response = new JsonObject();
        response.add("info", info);
        response.addProperty("only_allows_receptionist", company.onlyAllowsReceptionist);
        return response;
    }

    private JsonObject submitVisitRequest(Call call) throws ApiServer.Failure {
        call.topLevel = true;
        Company company = company(call);
        String host = call.require("host_username");
        if (!company.hosts.contains(host) || company.onlyAllowsReceptionist && !company.hosts.get(0).equals(host)) {
            throw new ApiServer.Failure(404, "HostNotFoundException", "This host does not receive visits for " + company.title);
        }
        JsonObject request = new JsonObject();
        request.addProperty("company_id", company.id);
        request.addProperty("host_username", host);
        request.addProperty("email", call.require("email"));
        request.addProperty("requested_at", System.currentTimeMillis());
        visitRequests.add(request);
        JsonObject response = new JsonObject();
        response.addProperty("message", "Your visit request was sent to " + name(host));
        return response;
    }

    private Company company(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        for (Company company : companies) {
            if (company.domainId.equals(domainId) && company.id.equals(call.require("company_id"))) {
                return company;
            }
        }
        throw new ApiServer.Failure(404, "CompanyNotFoundException", "This company is not in the community");
    }

    /** the full name of the member or contact with that email */
    private String name(String email) {
        Seed.User user = api.users.get(email.toLowerCase());
        if (user != null) {
            return (user.profile.fname + " " + user.profile.lname).trim();
        }
        for (Seed.Contact contact : api.contacts) {
            if (email.equalsIgnoreCase(contact.email)) {
                return (contact.fname + " " + contact.lname).trim();
            }
        }
        return email;
    }

    private static class Company {
        String id;
        String domainId;
        String title;
        String iconUrl;
        boolean onlyAllowsReceptionist;
        /** emails of the hosts; the first one is the receptionist */
        List<String> hosts = new ArrayList<>();
    }
}
