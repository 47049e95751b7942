/*
 * Carries the user's domains and an analytics flag from one reply, both taken as given by the
 * constructor; only the domain list has a getter.
 */
package mobi.ixtevan.raylibrary.data.api.responses.launcher;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.data.api.responses.ApiResponse;
import mobi.ixtevan.raylibrary.object.Domain;

/**
 * Response containing the domains the user belongs to
 **/

public class GetUserDomainsApiResponse implements ApiResponse {

    private ArrayList<Domain> domains;

    private boolean shouldPostAnalytics;

    public GetUserDomainsApiResponse(ArrayList<Domain> domains, boolean shouldPostAnalytics) {
        this.domains = domains;
        this.shouldPostAnalytics = shouldPostAnalytics;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<Domain> getDomains() {
        return domains;
    }
}
