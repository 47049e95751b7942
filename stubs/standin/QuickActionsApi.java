// Stand-in for the app's REST API, the quick actions of the "Ray" button: the door beacons of seed.json "quick_actions"
// per domain and the doors opened through them (which door, for whom), the Wi-Fi password and the access code granted to
// each user, and each user's car with the valet (can drop off → with the valet → requested → handed over).
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class QuickActionsApi {

    /** the states CheckCarStatus answers (its message), each the step the car allows next */
    private static final String CAN_DROP_OFF = "can_dropoff";
    private static final String CAN_PICK_UP = "can_pickup";
    private static final String CAN_HANDOVER = "can_handover";

    private final ApiServer api;
    private final JsonArray doors;
    private final JsonObject wifi;
    private final int accessCodeHours;
    /** "door name for email", in the order they were opened */
    private final List<String> opened = new ArrayList<>();
    /** "domain email" → Wi-Fi password, access code */
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** "domain email" → the step the car allows next */
    private final Map<String, String> cars = new HashMap<>();

    QuickActionsApi(ApiServer api) {
        this.api = api;
        JsonObject seed = api.seedJson.getAsJsonObject("quick_actions");
        doors = seed.getAsJsonArray("doors");
        wifi = seed.getAsJsonObject("wifi");
        accessCodeHours = seed.get("access_code_hours").getAsInt();
        api.route("v1/Beacons/GetDomainBeacons", true, this::getDomainBeacons);
        api.route("v1/Doors/OpenDoor", true, this::openDoor);
        api.route("v1/Wifi/GrantWifi", true, this::grantWifi);
        api.route("v1/Access/AccessCode", true, this::accessCode);
        api.route("v1/Valet/CheckCarStatus", true, this::checkCarStatus);
        api.route("v1/Valet/DropOffCar", true, call -> moveCar(call, CAN_DROP_OFF, CAN_PICK_UP));
        api.route("v1/Valet/RequestCar", true, call -> moveCar(call, CAN_PICK_UP, CAN_HANDOVER));
        api.route("v1/Valet/HandoverCar", true, call -> moveCar(call, CAN_HANDOVER, CAN_DROP_OFF));
    }

    /** the doors opened so far, "door name for email" */
    public synchronized List<String> getOpenedDoors() {
        return new ArrayList<>(opened);
    }

    public synchronized String getWifiPassword(String domainId, String email) {
        return passwords.get(domainId + " " + email);
    }

    public synchronized String getAccessCode(String domainId, String email) {
        return codes.get(domainId + " " + email);
    }

    // doors: the calls name no domain, so they go by the domain the user's app last synced

    private String activeDomain(Call call) throws ApiServer.Failure {
        String domainId = call.user.activeDomain;
        if (domainId == null || !call.user.domains.contains(domainId)) {
            throw new ApiServer.Failure(404, "DomainNotFoundException", "You are not a member of this community");
        }
        return domainId;
    }

    private JsonObject getDomainBeacons(Call call) throws ApiServer.Failure {
        String domainId = activeDomain(call);
        JsonArray list = new JsonArray();
        for (JsonElement door : doors) {
            if (door.getAsJsonObject().get("domain_id").getAsString().equals(domainId)) {
                list.add(door);
            }
        }
        JsonObject response = new JsonObject();
        response.add("door_access", list);
        response.add("mac_address_doors", new JsonArray());
        response.add("general", new JsonArray());
        return response;
    }

    private JsonObject openDoor(Call call) throws ApiServer.Failure {
        String domainId = activeDomain(call);
        String uuid = call.require("uuid");
        for (JsonElement element : doors) {
            JsonObject door = element.getAsJsonObject();
            if (door.get("domain_id").getAsString().equals(domainId) && door.get("uuid").getAsString().equalsIgnoreCase(uuid)
                    && door.get("major").getAsString().equals(call.require("major")) && door.get("minor").getAsString().equals(call.require("minor"))) {
                opened.add(door.get("display_name").getAsString() + " for " + call.user.email);
                return new JsonObject();
            }
        }
        throw new ApiServer.Failure(404, "DoorNotFoundException", "This door is not one of this community's").tell("Door");
    }

    // Wi-Fi and access code: one each per user and domain, kept once granted

    private JsonObject grantWifi(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        if (!wifi.has(domainId)) {
            throw new ApiServer.Failure(404, "WifiNotFoundException", "This community has no Wi-Fi to grant").tell("Wi-Fi");
        }
        String password = passwords.computeIfAbsent(domainId + " " + call.user.email, key -> Long.toString(1_000_000_000L + api.random.nextInt(900_000_000), 36));
        call.tell("Wi-Fi", "Network: " + wifi.get(domainId).getAsString() + "\nPassword: " + password, false);
        return new JsonObject();
    }

    private JsonObject accessCode(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        String code = String.valueOf(100000 + api.random.nextInt(900000));
        codes.put(domainId + " " + call.user.email, code);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String until = format.format(new Date(System.currentTimeMillis() + accessCodeHours * 3600_000L));
        call.tell("Access code", "Your code: " + code + "\nValid for " + accessCodeHours + " hours, until " + until + " UTC", false);
        return new JsonObject();
    }

    // valet: the calls name no domain either

    private JsonObject checkCarStatus(Call call) throws ApiServer.Failure {
        JsonObject response = new JsonObject();
        response.addProperty("message", cars.getOrDefault(activeDomain(call) + " " + call.user.email, CAN_DROP_OFF));
        return response;
    }

    /** the step is allowed only in the state before it; it leaves the car in the next */
    private JsonObject moveCar(Call call, String from, String to) throws ApiServer.Failure {
        String car = activeDomain(call) + " " + call.user.email;
        String state = cars.getOrDefault(car, CAN_DROP_OFF);
        if (!state.equals(from)) {
            String message = state.equals(CAN_DROP_OFF) ? "Your car is not with the valet"
                    : from.equals(CAN_DROP_OFF) ? "Your car is already with the valet"
                    : state.equals(CAN_HANDOVER) ? "Your car is already on its way" : "Request your car first";
            throw new ApiServer.Failure(409, "InvalidCarStateException", message).tell("Valet");
        }
        cars.put(car, to);
        return new JsonObject();
    }
}
