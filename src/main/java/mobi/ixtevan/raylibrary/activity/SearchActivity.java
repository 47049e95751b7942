/*
 * Lets the user search for a value and returns the chosen entry to the caller. preGUI reads the
 * caller's options: view id, minimum characters, feature and field ids, feature name, search type
 * and a field value. Each edit whose text reaches the minimum length sends a silent search
 * request. Its response replaces searchResults and rebuilds the display strings in
 * searchResultValues, which backs the list adapter. Tapping a row returns that result's value and
 * id and echoes back the view id, field value and field id; tapping the back area returns
 * RESULT_CANCELED.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.SearchResultsHandler;
import mobi.ixtevan.raylibrary.object.FieldValue;
import mobi.ixtevan.raylibrary.object.SearchResult;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;

public class SearchActivity extends RayBaseActivity {

    /**
     * Kept in step with searchResultValues: row n on screen shows searchResults[n], which the item
     * click relies on.
     */
    private ArrayList<SearchResult> searchResults = new ArrayList<SearchResult>();
    private ArrayList<String> searchResultValues = new ArrayList<String>();

    private ArrayAdapter<String> resultsAdapter;

    private AutoCompleteTextView searchEditText;
    private ImageView searchExImageView;
    private View backClickView;
    private ListView resultsListView;
    private LinearLayoutManager mLayoutManager;

    private String searchResultID;

    private int viewID;
    private int minCharSearch;
    private FieldValue fieldValue;

    private String lastValueSearch;
    private String featureID, searchType,featureName, fieldID;
    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // Defaults are view id 100 and a minimum of 1 character when the caller gives none.
        viewID = this.getIntent().getIntExtra("view_id", 100);
        minCharSearch = this.getIntent().getIntExtra("minimum_characters", 1);
        featureID = this.getIntent().getStringExtra("feature_id");
        fieldID = this.getIntent().getStringExtra("field_id");
        featureName = this.getIntent().getStringExtra("feature_name");
        searchType = this.getIntent().getStringExtra("search_type");
        fieldValue = (FieldValue) getIntent().getSerializableExtra("field_value");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        searchEditText = (AutoCompleteTextView) findViewById(R.id.editText_search);
        searchExImageView = (ImageView) findViewById(R.id.imageView_search_back);
        resultsListView = (ListView) findViewById(R.id.listView_search_results);
        backClickView = findViewById(R.id.view_back_click);

        // The minimum is inserted into the hint's format placeholder, so a minimum of 3 puts "3"
        // into the displayed hint.
        searchEditText.setHint(String.format(getResources().getString( R.string.search_hint_v1_characters ), minCharSearch));
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // The adapter wraps searchResultValues directly, so edits to that list appear after
        // notifyDataSetChanged.
        resultsAdapter = new ArrayAdapter<String>(mContext, R.layout.item_simple_string, searchResultValues);
        resultsListView.setAdapter(resultsAdapter);

        searchExImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also triggers afterTextChanged, which hides the clear icon and
                // empties the list again.
                searchEditText.setText("");
                searchResultValues.clear();

                resultsAdapter.notifyDataSetChanged();
            }
        });

        backClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        resultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes searchResults, which is valid because the displayed strings
                // were added in the same order.
                String searchResultValue = searchResults.get(position).getValue();
                String searchResultId = searchResults.get(position).getId();
                Intent returnIntent = new Intent();
                returnIntent.putExtra( "search_result", searchResultValue );
                returnIntent.putExtra( "search_result_id", searchResultId );
                returnIntent.putExtra("view_id", viewID);
                returnIntent.putExtra( "field_value", fieldValue );
                returnIntent.putExtra( "field_id", fieldID );
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text hides the clear icon and empties the visible list without any
                // request.
                if (editable.toString().equals( "" )) {
                    searchExImageView.setVisibility( View.GONE );
                    searchResultValues.clear();
                    resultsAdapter.notifyDataSetChanged();
                }
                else {
                    searchExImageView.setVisibility( View.VISIBLE );
                }

                // One request is sent per qualifying edit: with a minimum of 3, "ab" sends
                // nothing, while typing "abc" then "abcd" sends two requests.
                if (editable.toString().length()>= minCharSearch)
                    getSearchResults( editable.toString(), searchType);


            }
        });
    }

    /**
     * On success, searchResults is replaced with the handler's list and the display strings are
     * rebuilt from it in the same order before the adapter is refreshed.
     */
    public void getSearchResults(String value, String type) {
        FooPetition petition = Petition.getSearchResults(mContext, DomainManager.getActiveDomainId(), featureID,featureName, type, value)
                .setPetitionListener(new PetitionListener(SearchActivity.this) {
                    @Override
                    public void onSuccessful(Object result, boolean isCache) {
                        SearchResultsHandler searchResultsHandler = (SearchResultsHandler) result;
                        lastValueSearch = searchResultsHandler.getLastSearchValue();
                        searchResults = searchResultsHandler.getResults();
                        searchResultValues.clear();

                        for (int i = 0; i < searchResults.size(); i++) {
                            searchResultValues.add(searchResults.get(i).getValue());
                        }

                        resultsAdapter.notifyDataSetChanged();
                    }
                });
        petition.setSilent(true);
        petition.run();
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        // The layout must provide the search field, back image, results list and back-click view
        // that GUI looks up.
        return R.layout.activity_search;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }
}
