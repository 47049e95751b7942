/*
 * Shows the user's archived polls and surveys in one recycler list with a text search, with the
 * categories pager and tab layouts hidden. getArchivedSurveys fetches the matching surveys and
 * refills the list the adapter was built with. It then sets the empty-state label and records the
 * query in lastSearchedValue. The search field sends a request only when the query differs from
 * that value, and the back button reloads the unfiltered list only when a filter is active.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.PollsSurveysAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.PollsSurveysHandler;
import mobi.ixtevan.raylibrary.object.Survey;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

public class ArchivedSurveysActivity extends RayCategoriesActivity {

    private LinearLayoutManager mLayoutManager;
    private RecyclerView archivedSurveysRecyclerView;
    private PollsSurveysAdapter archivedSurveysAdapter;
    /**
     * The adapter is built with this instance, so results are copied into it in place and the
     * adapter is then notified.
     */
    private ArrayList<Survey> archivedSurveysArrayList = new ArrayList<>();

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        archivedSurveysRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_main_list);
        mLayoutManager = new LinearLayoutManager(mContext);
        archivedSurveysRecyclerView.setLayoutManager(mLayoutManager);

        archivedSurveysAdapter = new PollsSurveysAdapter(mContext, archivedSurveysArrayList);
        archivedSurveysRecyclerView.setAdapter(archivedSurveysAdapter);
        archivedSurveysRecyclerView.setVisibility(View.VISIBLE);

        // An empty query requests every archived survey.
        getArchivedSurveys("");
    }

    private void getArchivedSurveys(final String valueSearch) {
        Petition.getArchivedSurveys(mContext, DomainManager.getActiveDomainId(), S.prefs.getUserID(mContext), valueSearch)
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object data, boolean isInternetRequest) {
                        PollsSurveysHandler handler = (PollsSurveysHandler) data;
                        archivedSurveysArrayList.clear();
                        archivedSurveysArrayList.addAll(handler.getPollsSurveys());

                        // A non-empty result hides the label. An empty result shows "no results
                        // found" for a search and "no items available" without one.
                        if(archivedSurveysArrayList.size() > 0)
                            labelTextView.setVisibility(View.GONE);
                        else if(valueSearch.length() > 0) {
                            labelTextView.setVisibility(View.VISIBLE);
                            labelTextView.setText(getResources().getString(R.string.no_results_found));
                        }else {
                            labelTextView.setVisibility(View.VISIBLE);
                            labelTextView.setText(getResources().getString(R.string.no_items_available));
                        }

                        // The query is recorded only after a successful response, so a failed
                        // request lets the same text be searched again.
                        lastSearchedValue = valueSearch;
                        archivedSurveysAdapter.notifyDataSetChanged();
                    }
                }).run();
    }

    @Override
    public void setupViewPager(ViewPager viewPager) {
        viewPager.setVisibility(View.GONE);
        categoriesTabLayout.setVisibility(View.GONE);
    }

    @Override
    public void setUpperTabLayout() {
        upperTabLayout.setVisibility(View.GONE);
    }

    @Override
    public void setUpSearchView() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                S.hideKeyboard(ArchivedSurveysActivity.this);
                // Resubmitting the current query sends no request. Returning false keeps the
                // editor's default action handling.
                if (!searchEditText.getText().toString().equals(lastSearchedValue))
                    getArchivedSurveys(searchEditText.getText().toString());
                return false;
            }
        });
        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unfiltered list is reloaded only if the last successful query was not empty.
                if (!lastSearchedValue.equals(""))
                    getArchivedSurveys("");
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);
                S.hideKeyboard(ArchivedSurveysActivity.this);
            }
        });
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getResources().getString(R.string.archived_polls), RayToolbar.Type.SUB, true);
    }

    @Override
    public String getGANAme() {
        return "Archived Polls";
    }
}
