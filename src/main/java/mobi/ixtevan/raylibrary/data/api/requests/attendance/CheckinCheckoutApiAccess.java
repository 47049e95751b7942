/*
 * Sends a check-in or check-out event for the active domain as an authenticated POST with a JSON
 * body. processSuccessResult ignores the response text and returns an empty
 * CheckinCheckoutApiResponse.
 */
package mobi.ixtevan.raylibrary.data.api.requests.attendance;

import io.reactivex.Single;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.data.api.requests.ApiAccess;
import mobi.ixtevan.raylibrary.data.api.responses.ApiResponse;
import mobi.ixtevan.raylibrary.data.api.responses.attendance.CheckinCheckoutApiResponse;
import mobi.ixtevan.raylibrary.utils.RayUrlServer;

import org.json.JSONObject;

public class CheckinCheckoutApiAccess extends ApiAccess {

    @Override
    protected ApiResponse processSuccessResult(String response) throws Exception {
        return new CheckinCheckoutApiResponse();
    }

    public Single<ApiResponse> requestCheckinCheckout(int type, int isAuto, long notificationTime, int inGeofence, String beaconId, String geofenceId) {
        String requestUrl = RayUrlServer.getServerUrl("1") + "Attendance/CheckinCheckout";
        JSONObject request = new JSONObject();
        try {
            // domain_id is read from DomainManager at call time rather than passed in, so the
            // request reflects whichever domain is active when this method runs.
            request.put("domain_id", DomainManager.getActiveDomainId());
            request.put("type", type);
            request.put("time", notificationTime);
            request.put("is_automatic", isAuto);
            request.put("in_geofence", inGeofence);
            // beacon_id and geofence_id are optional: a null argument leaves the key out of the
            // body entirely rather than sending a null value.
            if (beaconId!= null){
                request.put("beacon_id", beaconId);
            }
            if (geofenceId!= null){
                request.put("geofence_id", geofenceId);
            }
        } catch (Exception e) {
        }
        return sendAuthenticatedPostRequest(requestUrl, request);
    }
}
