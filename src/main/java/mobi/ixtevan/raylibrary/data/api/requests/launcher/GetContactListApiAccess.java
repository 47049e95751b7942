/*
 * Requests the active domain's contacts relative to a last-updated timestamp and parses them into
 * User objects. processSuccessResult builds one User per element of the "contacts" array and wraps
 * the list in a GetContactListApiResponse.
 */
package mobi.ixtevan.raylibrary.data.api.requests.launcher;

import io.reactivex.Single;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.data.api.requests.ApiAccess;
import mobi.ixtevan.raylibrary.data.api.responses.ApiResponse;
import mobi.ixtevan.raylibrary.data.api.responses.launcher.GetContactListApiResponse;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.utils.RayUrlServer;

import org.json.JSONException;

public class GetContactListApiAccess extends ApiAccess {
    public Single<ApiResponse> requestGetContacts(long lastUpdated) {
        String requestUrl = RayUrlServer.getServerUrl("2") + "Chat/GetContacts";
        String domainId = DomainManager.getActiveDomainId();
        // lastUpdated is sent as last_updated; a missing active domain is sent as the literal text
        // "null".
        return sendAuthenticatedGetRequest(requestUrl + "?domain_id=" + (domainId == null ? "null" : domainId) + "&last_updated=" + lastUpdated);
    }

    @Override
    protected ApiResponse processSuccessResult(String result) throws Exception {
        JSONObject jsonResponse = new JSONObject(result);
        JSONObject apiResponse = jsonResponse.getJSONObject("response");
        ArrayList<User> contacts = new ArrayList<>();
        // Unlike the opt lookups used elsewhere, getJSONArray is used here, so the "contacts"
        // array is expected in every response.
        JSONArray jsonArray = apiResponse.getJSONArray("contacts");

        for (int index = 0; index<jsonArray.length(); index++){
            // An entry whose User constructor throws JSONException is logged and skipped, so the
            // list can be shorter than the array; for example, three entries with one bad gives
            // two contacts.
            try {
                User contact = new User(jsonArray.getJSONObject(index));
                contacts.add(contact);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new GetContactListApiResponse(contacts);
    }
}
