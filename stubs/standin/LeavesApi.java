// Stand-in for the app's REST API, leaves: each member's entitlements per leave type, the domain's off days (its
// weekend), requests counted in working days, and their approval by the member's manager (seed.json "leaves").
package standin;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class LeavesApi {

    public static final int PENDING = 0;
    public static final int APPROVED = 1;
    public static final int DECLINED = 2;
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ApiServer api;
    private final Data data;
    private final List<Request> requests = new ArrayList<>();

    LeavesApi(ApiServer api) {
        this.api = api;
        data = api.seedJson.has("leaves") ? api.gson.fromJson(api.seedJson.get("leaves"), Data.class) : new Data();
        api.route("v1/Leaves/GetEntitlements", true, this::getEntitlements);
        api.route("v1/Leaves/GetOffDays", true, this::getOffDays);
        api.route("v1/Leaves/GetCountDays", true, this::getCountDays);
        api.route("v1/Leaves/SetLeaveRequest", true, this::setLeaveRequest);
        api.route("v1/Leaves/GetUserRequests", true, this::getUserRequests);
        api.route("v1/Leaves/ApproveRequest", true, this::approveRequest);
        api.route("v1/Leaves/RejectRequest", true, this::rejectRequest);
    }

    /** the requests of the member (user id), oldest first */
    public synchronized List<Request> getRequests(int userId) {
        List<Request> list = new ArrayList<>();
        for (Request request : requests) {
            if (request.userId == userId) {
                list.add(request);
            }
        }
        return list;
    }

    private JsonObject getEntitlements(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        JsonArray list = new JsonArray();
        for (Entitlement entitlement : data.entitlements) {
            Type type = type(entitlement.leaveTypeId);
            if (entitlement.userId == call.user.id && type.domainId.equals(domainId)) {
                JsonObject count = new JsonObject();
                count.addProperty("id", entitlement.id);
                count.addProperty("count_total", String.valueOf(entitlement.total));
                count.addProperty("count_requested", String.valueOf(days(entitlement, PENDING)));
                count.addProperty("count_available", String.valueOf(available(entitlement)));
                JsonObject json = new JsonObject();
                json.addProperty("id", entitlement.id);
                json.addProperty("domain_id", Integer.parseInt(domainId));
                json.addProperty("user_id", entitlement.userId);
                json.addProperty("leave_type_id", entitlement.leaveTypeId);
                json.addProperty("user_entitlement_count_id", entitlement.id);
                json.addProperty("period_start_date", LocalDate.now().withDayOfYear(1) + " 00:00:00");
                json.addProperty("period_end_date", LocalDate.now().withDayOfYear(1).plusYears(1).minusDays(1) + " 23:59:59");
                json.add("type", type.json());
                json.add("user_entitlement_count", count);
                json.add("user_entitlement_carry_over", new JsonArray());
                list.add(json);
            }
        }
        JsonObject response = new JsonObject();
        response.add("user_entitlements", list);
        return response;
    }

    // days_off keyed dd-MM-yyyy; a whole day off has neither half flag
    private JsonObject getOffDays(Call call) throws ApiServer.Failure {
        api.memberDomain(call);
        JsonObject days = new JsonObject();
        for (LocalDate day = date(call, "start"); !day.isAfter(date(call, "end")); day = day.plusDays(1)) {
            if (isOff(day)) {
                JsonObject off = new JsonObject();
                off.addProperty("half_day_start", 0);
                off.addProperty("half_day_end", 0);
                off.addProperty("is_weekend", data.weekend.contains(day.getDayOfWeek().getValue()));
                days.add(day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), off);
            }
        }
        JsonObject response = new JsonObject();
        response.add("days_off", days);
        return response;
    }

    private JsonObject getCountDays(Call call) throws ApiServer.Failure {
        api.memberDomain(call);
        JsonObject response = new JsonObject();
        response.addProperty("count_days", count(call));
        return response;
    }

    private JsonObject setLeaveRequest(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        int typeId = Integer.parseInt(call.require("leave_type_id"));
        Entitlement entitlement = null;
        for (Entitlement candidate : data.entitlements) {
            if (candidate.userId == call.user.id && candidate.leaveTypeId == typeId && type(typeId).domainId.equals(domainId)) {
                entitlement = candidate;
            }
        }
        if (entitlement == null) {
            throw new ApiServer.Failure(404, "EntitlementNotFoundException", "You have no entitlement of this type").tell("Leave request");
        }
        double days = count(call);
        if (days <= 0) {
            throw new ApiServer.Failure(400, "NoWorkingDayException", "The days you picked are all off days").tell("Leave request");
        }
        if (type(typeId).isLimited == 1 && days > available(entitlement)) {
            throw new ApiServer.Failure(400, "NotEnoughDaysException", "You have only " + available(entitlement) + " days of "
                    + type(typeId).name + " left").tell("Leave request");
        }
        Request request = new Request();
        request.id = requests.size() + 1;
        request.domainId = domainId;
        request.userId = call.user.id;
        request.entitlement = entitlement;
        request.start = date(call, "start");
        request.end = date(call, "end");
        request.halfDayStart = number(call, "half_day_start");
        request.halfDayEnd = number(call, "half_day_end");
        request.days = days;
        request.submitted = LocalDateTime.now(ZoneOffset.UTC);
        request.managerId = data.managers.get(String.valueOf(call.user.id));
        requests.add(request);
        return new JsonObject();
    }

    // mine (for_approval 0) or those I approve (1); archived ones are the decided ones other than approved
    private JsonObject getUserRequests(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        boolean forApproval = "1".equals(call.str("for_approval"));
        boolean archived = "1".equals(call.str("archived"));
        JsonArray list = new JsonArray();
        for (Request request : requests) {
            boolean mine = forApproval ? request.managerId != null && request.managerId == call.user.id : request.userId == call.user.id;
            boolean open = forApproval ? request.state == PENDING : request.state == PENDING || request.state == APPROVED;
            if (request.domainId.equals(domainId) && mine && open != archived) {
                list.add(json(request));
            }
        }
        JsonObject response = new JsonObject();
        response.add("leaves", list);
        response.addProperty("has_more", false);
        response.addProperty("current_page", 1);
        return response;
    }

    private JsonObject approveRequest(Call call) throws ApiServer.Failure {
        Request request = pendingOnMe(call);
        if (request.entitlement.total < days(request.entitlement, APPROVED) + request.days) {
            throw new ApiServer.Failure(400, "NotEnoughDaysException", "Not enough days are left to approve this request").tell("Leave request");
        }
        return decide(call, request, APPROVED, null);
    }

    private JsonObject rejectRequest(Call call) throws ApiServer.Failure {
        Request request = pendingOnMe(call);
        if (call.str("reason") == null || call.str("reason").trim().isEmpty()) {
            throw new ApiServer.Failure(400, "BadRequestException", "Give the reason for the rejection").tell("Leave request");
        }
        return decide(call, request, DECLINED, call.require("reason"));
    }

    private Request pendingOnMe(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        for (Request request : requests) {
            if (request.domainId.equals(domainId) && String.valueOf(request.id).equals(call.require("leave_request_id"))) {
                if (request.managerId == null || request.managerId != call.user.id) {
                    throw new ApiServer.Failure(403, "NotAllowedException", "You do not approve this request").tell("Leave request");
                }
                if (request.state != PENDING) {
                    throw new ApiServer.Failure(400, "AlreadyDecidedException", "This request was already answered").tell("Leave request");
                }
                return request;
            }
        }
        throw new ApiServer.Failure(404, "LeaveRequestNotFoundException", "This request does not exist").tell("Leave request");
    }

    private JsonObject decide(Call call, Request request, int state, String reason) {
        request.state = state;
        request.reason = reason;
        request.decided = LocalDateTime.now(ZoneOffset.UTC);
        JsonObject response = new JsonObject();
        response.add("leave_request", json(request));
        return response;
    }

    /** working days from start to end (seconds of their UTC midnights), less the half days */
    private double count(Call call) throws ApiServer.Failure {
        LocalDate start = date(call, "start");
        LocalDate end = date(call, "end");
        if (end.isBefore(start)) {
            throw new ApiServer.Failure(400, "BadRequestException", "The last day is before the first day").tell("Leave request");
        }
        double days = 0;
        for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
            days += isOff(day) ? 0 : 1;
        }
        days -= (isOff(start) ? 0 : 0.5 * number(call, "half_day_start")) + (isOff(end) ? 0 : 0.5 * number(call, "half_day_end"));
        return Math.max(days, 0);
    }

    private boolean isOff(LocalDate day) {
        return data.weekend.contains(day.getDayOfWeek().getValue());
    }

    private double days(Entitlement entitlement, int state) {
        double days = 0;
        for (Request request : requests) {
            days += request.entitlement == entitlement && request.state == state ? request.days : 0;
        }
        return days;
    }

    private double available(Entitlement entitlement) {
        return entitlement.total - days(entitlement, APPROVED) - days(entitlement, PENDING);
    }

    private Type type(int id) {
        for (Type type : data.types) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }

    private static LocalDate date(Call call, String key) throws ApiServer.Failure {
        return Instant.ofEpochSecond(Long.parseLong(call.require(key))).atZone(ZoneOffset.UTC).toLocalDate();
    }

    private static int number(Call call, String key) {
        return call.str(key) == null || call.str(key).isEmpty() ? 0 : Integer.parseInt(call.str(key));
    }

    private JsonObject json(Request request) {
        JsonObject json = new JsonObject();
        json.addProperty("id", request.id);
        json.addProperty("domain_id", Integer.parseInt(request.domainId));
        json.addProperty("user_id", request.userId);
        json.addProperty("leave_type_id", request.entitlement.leaveTypeId);
        json.addProperty("state", request.state);
        json.addProperty("submission_date", request.submitted.format(DATE_TIME));
        json.addProperty("start_date", request.start + " 00:00:00");
        json.addProperty("end_date", request.end + " 00:00:00");
        json.addProperty("number_of_date", request.days);
        json.addProperty("half_day_start", request.halfDayStart);
        json.addProperty("half_day_end", request.halfDayEnd);
        if (request.reason != null) {
            json.addProperty("reason", request.reason);
        }
        json.add("type", type(request.entitlement.leaveTypeId).json());
        json.add("requested_profile", profile(request.userId));
        JsonArray approvals = new JsonArray();
        if (request.managerId != null) {
            JsonObject approval = new JsonObject();
            approval.addProperty("id", request.id);
            approval.addProperty("domain_id", Integer.parseInt(request.domainId));
            approval.addProperty("leave_request_id", request.id);
            approval.addProperty("leave_approver_id", request.managerId);
            approval.addProperty("state", request.state);
            approval.addProperty("change_state_on", (request.decided == null ? request.submitted : request.decided).format(DATE_TIME));
            approval.addProperty("can_directly_approve", 1);
            approval.addProperty("approver_order", "1");
            approval.add("approval_profile", profile(request.managerId));
            approvals.add(approval);
        }
        json.add("request_approval", approvals);
        return json;
    }

    private JsonObject profile(int userId) {
        JsonObject profile = new JsonObject();
        profile.addProperty("user_id", userId);
        for (Seed.User user : api.users.values()) {
            if (user.id == userId) {
                profile.addProperty("fname", user.profile.fname);
                profile.addProperty("lname", user.profile.lname);
                profile.addProperty("fullname", (user.profile.fname + " " + user.profile.lname).trim());
                profile.addProperty("image", user.profile.image == null ? "" : user.profile.image);
            }
        }
        return profile;
    }

    private static class Data {
        List<Type> types = new ArrayList<>();
        List<Entitlement> entitlements = new ArrayList<>();
        /** member's user id → the user id of the manager who approves his requests */
        Map<String, Integer> managers = new HashMap<>();
        /** ISO days of the week off (6 = Saturday, 7 = Sunday) */
        List<Integer> weekend = new ArrayList<>();
    }

    private static class Type {
        int id;
        String domainId;
        String name;
        int isLimited;

        JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("domain_id", Integer.parseInt(domainId));
            json.addProperty("active", 1);
            json.addProperty("name", name);
            json.addProperty("is_limited", isLimited);
            return json;
        }
    }

    private static class Entitlement {
        int id;
        int userId;
        int leaveTypeId;
        double total;
    }

    public static class Request {
        public int id;
        String domainId;
        public int userId;
        Entitlement entitlement;
        public LocalDate start;
        public LocalDate end;
        public int halfDayStart;
        public int halfDayEnd;
        public double days;
        public int state;
        public String reason;
        public Integer managerId;
        LocalDateTime submitted;
        LocalDateTime decided;
    }
}
