/*
 * Shows the active domain's surveys in one vertical list, loaded through Petition.getSurveys and
 * reloaded when the search field submits a new term or the search is closed. GUI binds the list to
 * surveysArrayList, starts the first unfiltered fetch and registers a local broadcast receiver,
 * which onDestroyView unregisters. Each successful fetch replaces the list contents, updates the
 * empty-state label and the count, and records the term in lastSearchedValue. The search handlers
 * compare against lastSearchedValue to skip repeat requests. A "servey_answered" broadcast
 * carrying an id removes the matching survey from the list without fetching again.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.ArchivedSurveysActivity;
import mobi.ixtevan.raylibrary.adapter.PollsSurveysAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.PollsSurveysHandler;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.Survey;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

public class PollsSurveysFragment extends RayCategoriesFragment {
    private static final String TAG = PollsSurveysFragment.class.getSimpleName();

    private RecyclerView surveysRecyclerView;

    private LinearLayoutManager mLayoutManager;
    private ArrayList<Survey> surveysArrayList = new ArrayList<>();
    private PollsSurveysAdapter surveysAdapter;


    @Override
    public void GUI(Bundle savedInstanceState) {
        // super.GUI must run first, because it binds labelTextView, countTextView, the toolbar
        // search views and the other shared views used below, and it also calls setUpSearchView.
        super.GUI(savedInstanceState);
        Context ctx = getContext();
        surveysRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_main_list);
        mLayoutManager = new LinearLayoutManager(ctx);
        surveysRecyclerView.setLayoutManager(mLayoutManager);
        surveysAdapter = new PollsSurveysAdapter(ctx, surveysArrayList);
        surveysRecyclerView.setAdapter(surveysAdapter);
        surveysRecyclerView.setVisibility(View.VISIBLE);
        labelTextView.setText(mContext.getResources().getString(R.string.no_items_available));
        toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());
        // An empty term requests the unfiltered list, and the success callback then stores "" as
        // lastSearchedValue.
        getSurveys("");
        // Registration here pairs with the unregister in onDestroyView, so answers are handled
        // only while the view exists. The receiver field is already set at this point because
        // field initializers run before this method.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(broadcastReceiver, getIntentFilter());
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    // Removes an answered survey from the list
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared to the literal string. A broadcast without an "id" extra
            // falls back to 0, so it can only match a survey whose id is 0.
            if (intent.getAction().equals("servey_answered")) {
                for (Survey serv : surveysArrayList) {
                    if (serv.getId() == intent.getIntExtra("id", 0)) {
                        // The break right after the removal is required, because continuing the
                        // for-each over a list changed this way would throw
                        // ConcurrentModificationException. Only the first survey with that id is
                        // removed.
                        surveysArrayList.remove(serv);
                        surveysAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };

    private IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("servey_answered");
        return intentFilter;
    }

    private void getSurveys(final String valueSearch) {
        Petition.getSurveys(getContext(), DomainManager.getActiveDomainId(), valueSearch)
                .setPetitionListener(new PetitionListener(getActivity()) {

                    @Override
                    public void onSuccessful(Object t, boolean isLocalContent) {
                        // Clears and refills the same list object that was handed to the adapter,
                        // then notifies the adapter so it redraws from that list.
                        surveysArrayList.clear();
                        PollsSurveysHandler handler = (PollsSurveysHandler) t;
                        surveysArrayList.addAll(handler.getPollsSurveys());
                        surveysAdapter.notifyDataSetChanged();

                        // Any result hides the label. No results for a non-empty term show
                        // no_results_found, and no results for the empty term show
                        // no_items_available.
                        if (surveysArrayList.size() > 0) {
                            labelTextView.setVisibility(View.GONE);
                        } else {
                            if (valueSearch.length() > 0) {
                                labelTextView.setText(getResources()
                                        .getString(R.string.no_results_found));
                                labelTextView.setVisibility(View.VISIBLE);
                            } else {
                                labelTextView.setText(getResources()
                                        .getString(R.string.no_items_available));
                                labelTextView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Recorded only in this success callback; the search handlers compare
                        // submitted text against it.
                        lastSearchedValue = valueSearch;

                        // The count comes from the handler, not from the list size. A count of 7
                        // is shown as "(7)".
                        String countStr = "(" + handler.getCount() + ")";
                        countTextView.setText(countStr);
                    }
                })
                .run();

    }

    @Override
    protected void setUpSearchView() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                S.hideKeyboard(getActivity());
                // A request is sent only when the text differs from the last successful term, so
                // entering "quiz" twice fetches once. Returning false leaves the editor action
                // unconsumed.
                if (!searchEditText.getText().toString().equals(lastSearchedValue)) {
                    getSurveys(searchEditText.getText().toString());
                }
                return false;
            }
        });

        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unfiltered list is fetched again only when a filter is active, so closing an
                // unused search field sends no request.
                if (!lastSearchedValue.equals("")) {
                    getSurveys("");
                }
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);
                S.hideKeyboard(getActivity());
            }
        });

    }


    @Override
    public void setupViewPager(ViewPager viewPager) {
        // Surveys have no categories, so the pager and tab strip bound by the parent are hidden
        // and only the list shows.
        viewPager.setVisibility(View.GONE);
        categoriesTabLayout.setVisibility(View.GONE);
    }

    @Override
    public void setUpperTabLayout() {
        toolbar.setSeparatorVisibility(View.GONE);
        // The upper tab acts as a link that opens ArchivedSurveysActivity.
        upperTabTextView.setText(getResources().getString(R.string.archived_polls));
        upperTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ordersIntent =
                        new Intent(getContext(), ArchivedSurveysActivity.class);
                startActivity(ordersIntent);
            }
        });
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // The title is looked up from the feature named "polls_surveys".
        return new ToolbarConfig(Feature.getDisplayNameByName("polls_surveys"),
                RayToolbar.Type.SUB,
                true);
    }

    @Override
    public String getGANAme() {
        return "Polls";
    }
}
