/*
 * Parses search results. Each entry of "search_result" becomes a SearchResult, appended to a list
 * created by the constructor, and the "value_search" string is kept for getLastSearchValue().
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.SearchResult;

public class SearchResultsHandler extends BaseHandler {
    private String lastSearchValue;

    private ArrayList<SearchResult> results;

    public SearchResultsHandler() {
        super();

        results = new ArrayList<>();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);

        JSONArray array = this.response.optJSONArray("search_result");
        // Checking for null in the loop condition makes a missing array produce zero iterations
        // instead of a failure.
        for (int index = 0; array != null && index < array.length(); index++) {
            results.add(new SearchResult(array.optJSONObject(index)));
        }

        // Read on every success, even when no results were parsed.
        lastSearchValue = this.response.optString("value_search");
    }

    public String getLastSearchValue() {
        return lastSearchValue;
    }

    public ArrayList<SearchResult> getResults() {
        return results;
    }
}
