// Stand-in for the app's REST API, quick actions: the door beacons of the user's domains and the doors opened (who, which
// door, how far), the Wi-Fi network and password granted to each user, access codes with their validity, and each
// user's valet car state (seed.json "quick_actions"). A valet step the car's state does not allow is refused.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class QuickActionsApi {

    private static final String[] VALET_STEPS = {"can_dropoff", "can_pickup", "can_handover"};

    private final ApiServer api;
    private final JsonObject seed;
    private final List<String> openings = new ArrayList<>();
    private final Map<Integer, String> wifiPasswords = new HashMap<>();
    /** user id → index in VALET_STEPS */
    private final Map<Integer, Integer> cars = new HashMap<>();

    QuickActionsApi(ApiServer api) {
        this.api = api;
        seed = api.seedJson.getAsJsonObject("quick_actions");
        api.route("v1/Beacons/GetDomainBeacons", true, this::getDomainBeacons);
        api.route("v1/Doors/OpenDoor", true, this::openDoor);
        api.route("v1/Wifi/GrantWifi", true, this::grantWifi);
        api.route("v1/Access/AccessCode", true, this::accessCode);
        api.route("v1/Valet/CheckCarStatus", true, this::checkCarStatus);
        api.route("v1/Valet/DropOffCar", true, call -> valet(call, 0, "Your car is not waiting to be dropped off"));
        api.route("v1/Valet/RequestCar", true, call -> valet(call, 1, "Your car is not parked with the valet"));
        api.route("v1/Valet/HandoverCar", true, call -> valet(call, 2, "Your car is not ready to be handed over"));
    }

    /** the doors opened, as "email opened display name", oldest first */
    public synchronized List<String> getOpenings() {
        return new ArrayList<>(openings);
    }

    // the door beacons of the domains the user belongs to (the app sends no domain)
    private JsonObject getDomainBeacons(Call call) {
        JsonArray doors = new JsonArray();
        for (JsonElement beacon : seed.getAsJsonArray("beacons")) {
            if (call.user.domains.contains(beacon.getAsJsonObject().get("domain_id").getAsString())) {
                doors.add(beacon);
            }
        }
        JsonObject response = new JsonObject();
        response.add("door_access", doors);
        response.add("mac_address_doors", new JsonArray());
        response.add("general", new JsonArray());
        return response;
    }

    private JsonObject openDoor(Call call) throws ApiServer.Failure {
        for (JsonElement element : seed.getAsJsonArray("beacons")) {
            JsonObject beacon = element.getAsJsonObject();
            if (beacon.get("uuid").getAsString().equalsIgnoreCase(call.require("uuid")) && beacon.get("major").getAsString().equals(call.require("major"))
                    && beacon.get("minor").getAsString().equals(call.require("minor")) && call.user.domains.contains(beacon.get("domain_id").getAsString())) {
                if (Double.parseDouble(call.require("distance")) > beacon.get("range").getAsDouble()) {
                    throw new ApiServer.Failure(400, "TooFarException", "Come closer to the door to open it").tell(beacon.get("display_name").getAsString());
                }
                openings.add(call.user.email + " opened " + beacon.get("display_name").getAsString());
                return new JsonObject();
            }
        }
        throw new ApiServer.Failure(404, "NotFoundException", "This door is not one of yours").tell("Door");
    }

    private JsonObject grantWifi(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        for (JsonElement element : seed.getAsJsonArray("wifi")) {
            if (element.getAsJsonObject().get("domain_id").getAsString().equals(domainId)) {
                String password = wifiPasswords.computeIfAbsent(call.user.id, id -> String.format("%08d", api.random.nextInt(100000000)));
                String network = element.getAsJsonObject().get("network").getAsString();
                call.tell("Wi-Fi", "Network: " + network + "\nPassword: " + password, false);
                JsonObject response = new JsonObject();
                response.addProperty("network", network);
                response.addProperty("password", password);
                return response;
            }
        }
        throw new ApiServer.Failure(404, "NotFoundException", "This community has no Wi-Fi for members").tell("Wi-Fi");
    }

    private JsonObject accessCode(Call call) throws ApiServer.Failure {
        api.memberDomain(call);
        String code = String.format("%06d", api.random.nextInt(1000000));
        long validUntil = System.currentTimeMillis() + seed.get("access_code_minutes").getAsLong() * 60000;
        call.tell("Access code", "Your code is " + code + ", valid until " + new SimpleDateFormat("HH:mm").format(new Date(validUntil)), false);
        JsonObject response = new JsonObject();
        response.addProperty("code", code);
        response.addProperty("valid_until", validUntil / 1000);
        return response;
    }

    private JsonObject checkCarStatus(Call call) {
        JsonObject response = new JsonObject();
        response.addProperty("message", VALET_STEPS[cars.getOrDefault(call.user.id, 0)]);
        return response;
    }

    /** the step is allowed only in its state; the car goes on to the next state */
    private JsonObject valet(Call call, int step, String refusal) throws ApiServer.Failure {
        if (cars.getOrDefault(call.user.id, 0) != step) {
            throw new ApiServer.Failure(409, "WrongCarStateException", refusal).tell("Valet");
        }
        cars.put(call.user.id, (step + 1) % VALET_STEPS.length);
        return checkCarStatus(call);
    }
}
