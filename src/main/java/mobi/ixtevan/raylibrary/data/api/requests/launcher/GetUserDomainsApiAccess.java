/*
 * Retrieves the user's domains and an analytics flag through an authenticated GET.
 * processSuccessResult builds one Domain per element of the "domains" array, keeping the server's
 * order, and returns both values in a GetUserDomainsApiResponse.
 */
package mobi.ixtevan.raylibrary.data.api.requests.launcher;

import io.reactivex.Single;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.data.api.requests.ApiAccess;
import mobi.ixtevan.raylibrary.data.api.responses.ApiResponse;
import mobi.ixtevan.raylibrary.data.api.responses.launcher.GetUserDomainsApiResponse;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.utils.RayUrlServer;

public class GetUserDomainsApiAccess extends ApiAccess {

    public Single<ApiResponse> requestUserDomains() {
        String requestUrl = RayUrlServer.getServerUrl("1") + "Domains/GetUserDomains";
        return sendAuthenticatedGetRequest(requestUrl);
    }

    @Override
    protected ApiResponse processSuccessResult(String result) throws Exception {
        JSONObject jsonResponse = new JSONObject(result);
        JSONObject apiResponse = jsonResponse.getJSONObject("response");
        JSONArray domains = apiResponse.optJSONArray("domains");
        // The "domains" array must be present, since its length is read with no null check.
        int length = domains.length();
        ArrayList<Domain> domainsList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = domains.getJSONObject(i);
            Domain domain = new Domain(jsonObject);
            domainsList.add(domain);
        }

        // Any nonzero integer counts as true, so 1 gives true and 0 gives false.
        boolean shouldPostAnalytics = apiResponse.optInt("should_post_analytics") != 0;
        return new GetUserDomainsApiResponse(domainsList, shouldPostAnalytics);
    }
}
