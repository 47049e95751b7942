/*
 * Describes a service linked to a bot message, such as valet or events, with a state derived from
 * the status in its flags object. It also carries the domain id of the owning message. Name and
 * status strings are matched exactly, and an unknown name gives BOTSRV_UNKNOWN.
 */
package mobi.ixtevan.raylibrary.object.bot;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class BotServiceObject extends RayBaseObject {

    private static final long serialVersionUID = -6559794900234001611L;

    /**
     * States a service can be in; the constructor assigns only the can-drop-off, can-pick-up,
     * can-handover, edit and delete values.
     */
    public enum ServiceStateEnum {
        SRV_DEFAULT, SRV_CAN_DROP_OFF, SRV_PROCESSING_DROP_OFF, SRV_CAN_PICK_UP,
        SRV_PROCESSING_PICK_UP, SRV_CAN_HANDOVER, SRV_PROCESSING_HANDOVER,
        SRV_EVENT_DELETE, SRV_EVENT_EDIT
    }

    public enum BotServiceEnum {
        BOTSRV_VALET, BOTSRV_EVENT, BOTSRV_UNKNOWN
    }

    private BotServiceEnum serviceType;
    private String eventID;
    private ServiceStateEnum state;
    private String status;
    private String domainId;

    public String getEventID() {
        return eventID;
    }

    public BotServiceEnum getServiceType() {
        return serviceType;
    }

    public ServiceStateEnum getState() {
        return state;
    }

    public String getStatus() {
        return status;
    }

    public BotServiceObject(JSONObject json, String domainId) {
        String serviceName = json.optString("name");

        if (serviceName.equals("valet")) {
            serviceType = BotServiceEnum.BOTSRV_VALET;
        } else if (serviceName.equals("events")) {
            serviceType = BotServiceEnum.BOTSRV_EVENT;
        } else {
            serviceType = BotServiceEnum.BOTSRV_UNKNOWN;
        }

        JSONObject flagsJson = json.optJSONObject("flags");
        // A missing flags object gives an empty status and event id, and the empty status matches
        // no state.
        status = flagsJson != null ? flagsJson.optString("status") : "";
        eventID = flagsJson != null ? flagsJson.optString("event_id") : "";
        // Any status not listed here, including an empty one, leaves state null; for example
        // "processing" gives null.
        if (status.equals("can_dropoff")) {
            state = ServiceStateEnum.SRV_CAN_DROP_OFF;
        } else if (status.equals("can_pickup")) {
            state = ServiceStateEnum.SRV_CAN_PICK_UP;
        } else if (status.equals("can_handover")) {
            state = ServiceStateEnum.SRV_CAN_HANDOVER;
        } else if (status.equals("updated")) {
            state = ServiceStateEnum.SRV_EVENT_EDIT;
        } else if (status.equals("deleted")) {
            state = ServiceStateEnum.SRV_EVENT_DELETE;
        }

        // domainId is passed in by the caller rather than read from this JSON.
        this.domainId = domainId;
    }

    public String getDomainId() {
        return domainId;
    }
}
