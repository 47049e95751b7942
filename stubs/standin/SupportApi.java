// Stand-in for the app's REST API, support: "talk to us" messages (Support/TalkToUs) kept per domain for its team.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

public class SupportApi {

    /** domain id → the messages its members sent, oldest first */
    private final Map<String, List<String>> messages = new LinkedHashMap<>();

    SupportApi(ApiServer api) {
        api.route("v1/Support/TalkToUs", true, call -> {
            Seed.Domain domain = api.memberDomain(call);
            String message;
            try {
                message = call.require("message");
            } catch (ApiServer.Failure e) {
                throw new ApiServer.Failure(400, "BadRequestException", "Please write your message").tell("Talk to us");
            }
            synchronized (this) {
                messages.computeIfAbsent(domain.id, id -> new ArrayList<>()).add(call.user.email + ": " + message);
            }
            return new JsonObject();
        });
    }

    /** the messages sent to the domain's team ("email: text"), oldest first */
    public synchronized List<String> getMessages(String domainId) {
        return new ArrayList<>(messages.getOrDefault(domainId, new ArrayList<>()));
    }
}
