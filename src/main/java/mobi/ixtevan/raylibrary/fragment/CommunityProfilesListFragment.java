/*
 * Shows a searchable list of group entities fetched through Petition.getEntities and rendered by
 * an EntitiesAdapter in a vertical RecyclerView. GUI wires the views, loads the unfiltered list,
 * adds the toolbar search button and registers a local broadcast receiver. That receiver reloads
 * the list and refreshes the toolbar image whenever the fetch_features broadcast arrives. Every
 * load empties and refills communityProfilesList in place, because the adapter holds that same
 * list and only needs notifyDataSetChanged. lastSearchedValue records the query of the last
 * successful load so that an unchanged search is not sent again.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.EntitiesAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.EntitiesHandler;
import mobi.ixtevan.raylibrary.object.Entity;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFEditText;

public class CommunityProfilesListFragment extends RayBaseFragment {

    /**
     * Shared with the adapter. It is cleared and refilled but never reassigned, so the adapter
     * always sees the current data.
     */
    private ArrayList<Entity> communityProfilesList = new ArrayList<>();
    private EntitiesAdapter profilesListAdapter;
    private RecyclerView profilesListView;
    private TextView label;

    private FFEditText searchEditText;
    private ImageView searchBackImageView;
    /**
     * Query of the most recent successful load, where an empty value means the unfiltered list is
     * showing. It is set only in onSuccessful, so a failed request leaves it unchanged and the
     * same text can be submitted again.
     */
    private String lastSearchedValue = "";

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        profilesListView = (RecyclerView) findViewById(R.id.listView_community_profiles);
        label = (TextView) findViewById(R.id.textView_label);

        searchEditText = (FFEditText) findViewById(R.id.editText_search);
        searchBackImageView = (ImageView) findViewById(R.id.imageView_search_back);

        // The adapter is built on the list field itself, which is why later loads change that list
        // instead of passing in a new one.
        profilesListAdapter = new EntitiesAdapter(mContext, communityProfilesList, false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        profilesListView.setLayoutManager(mLayoutManager);
        profilesListView.setAdapter(profilesListAdapter);

        // The initial load uses an empty query, which fetches every group entry. Label and list
        // visibility are decided when the response arrives.
        getCommunityProfiles("");
        toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());

        toolbar.setExtraButton( R.drawable.search , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setVisibility(View.VISIBLE);
                searchBackImageView.setVisibility(View.VISIBLE);
                S.showSoftKeyboard(getActivity(), searchEditText);
            }
        });

        setUpSearchView();
        // Registered here and removed in onDestroy, so from this point on broadcasts are handled
        // even while the fragment is paused.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, new IntentFilter("mobi.ixtevan.getray.fetch_features"));
    }

    private void setUpSearchView() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                S.hideKeyboard(getActivity());
                // Skips the request when the text equals the last successful query, for example
                // when "acme" is submitted twice. Any editor action reaches this code, and
                // returning false lets the default handling continue.
                if (!searchEditText.getText().toString().equals(lastSearchedValue)) {
                    getCommunityProfiles(searchEditText.getText().toString());
                }
                return false;
            }
        });
        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads only when a filter is active. If the unfiltered list is already showing,
                // closing the search only hides the search views.
                if (!lastSearchedValue.equals("")) {
                    getCommunityProfiles("");
                }
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);
                S.hideKeyboard(getActivity());
            }
        });
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered for this single action, so the list is reloaded
            // unfiltered on every delivery, which replaces any search results on screen. The
            // toolbar image is refreshed in either case.
            if (intent.getAction().equals("mobi.ixtevan.getray.fetch_features")) {
                getCommunityProfiles("");
            }
            toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());
        }
    };

    private void getCommunityProfiles(final String valueSearch) {
        // Requests entities of type "group" that match valueSearch. On success the listener
        // replaces the whole list.
        FooPetition petition = Petition.getEntities(mContext, "group", valueSearch).setPetitionListener(new PetitionListener(getActivity()) {
            @Override
            public void onSuccessful(Object object, boolean fromCache) {
                EntitiesHandler handler = (EntitiesHandler) object;
                communityProfilesList.clear();
                communityProfilesList.addAll(handler.getEntities());
                profilesListAdapter.notifyDataSetChanged();
                // For empty results, the label text depends on whether a query was used. A query
                // such as "x" with no match shows no_results_found, an empty query shows
                // no_items_available, and the list is hidden in both cases.
                if (communityProfilesList.size() > 0) {
                    label.setVisibility(View.GONE);
                    profilesListView.setVisibility(View.VISIBLE);
                } else {
                    if (valueSearch.length() > 0) {
                        label.setVisibility(View.VISIBLE);
                        label.setText(getResources().getString(R.string.no_results_found));
                        profilesListView.setVisibility(View.GONE);
                    } else {
                        label.setVisibility(View.VISIBLE);
                        label.setText(getResources().getString(R.string.no_items_available));
                        profilesListView.setVisibility(View.GONE);
                    }
                }
                // Recorded after the views are updated, so the comparisons in the search listeners
                // match what is on screen.
                lastSearchedValue = valueSearch;
            }
        });
        petition.setShouldCache(true, true);
        petition.run();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(Feature.getDisplayNameByName("group_profiles"), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_community_profile_list;
    }

    @Override
    public String getGANAme() {
        return "Companies";
    }
}
