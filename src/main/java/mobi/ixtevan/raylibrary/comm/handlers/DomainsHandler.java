/*
 * Builds a Domain list from a domains response and reads whether analytics should be posted.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Domain;

/**
 * Handler for domains requests
 */
public class DomainsHandler extends BaseHandler {

    private ArrayList<Domain> mDomains;
    private boolean shouldPostAnalytics;

    public DomainsHandler() {
        super();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(this.response);

        // create domains
        JSONArray rawDomains = this.response.optJSONArray("domains");
        // rawDomains comes from optJSONArray, but its length is read directly, so the domains key
        // must be present for this line to succeed.
        int count = rawDomains.length();

        // A new list per success means getDomains reflects only the latest response and returns
        // null before the first one.
        mDomains = new ArrayList<>();
        JSONObject domainObj;
        for (int i = 0; i < count; i++) {
            domainObj = rawDomains.getJSONObject(i);
            Domain domain = new Domain(domainObj);
            mDomains.add(domain);
        }

        // The flag arrives as an integer: any nonzero value, such as 1 or 2, means true, and 0
        // means false.
        shouldPostAnalytics = this.response.optInt("should_post_analytics") != 0;
    }

    @Override
    public void handleError(JSONObject response, String errorMessage, String errorCode) throws Exception {
        super.handleError(response, errorMessage, errorCode);
    }

    public ArrayList<Domain> getDomains() {
        return mDomains;
    }

    public boolean isShouldPostAnalytics() {
        return shouldPostAnalytics;
    }
}
