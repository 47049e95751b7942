/*
 * Shows a searchable list of external app entities that Petition.getExternalApps loads and an
 * EntitiesAdapter renders over the shared externalAppsList. GUI sets up the toolbar search button,
 * the search field and its back arrow. It then loads the unfiltered list and registers a local
 * broadcast receiver that reloads the list whenever features are refetched. Every load goes
 * through getExternalApps. Its success callback refills the list in place, sets the empty-state
 * label and records the query, so a repeated identical search is skipped.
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

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.EntitiesAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.ExternalAppsHandler;
import mobi.ixtevan.raylibrary.object.Entity;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFEditText;

public class ExternalLinksFragment extends RayBaseFragment {
    /**
     * Handed to the adapter once, then cleared and refilled in place, so the adapter always reads
     * this same instance.
     */
    private ArrayList<Entity> externalAppsList = new ArrayList<>();
    private EntitiesAdapter appsListAdapter;
    private RecyclerView appsListView;
    private TextView label;
    private FFEditText searchEditText;
    private ImageView searchBackImageView;
    /**
     * Query of the last successful load, starting empty to match the initial unfiltered fetch; the
     * search handlers compare new input against it.
     */
    private String lastSearchedValue = "";

    /**
     * On the fetch_features broadcast, reloads the list with no search term and refreshes the
     * toolbar's right button image from the active domain.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("mobi.ixtevan.getray.fetch_features")) {
                getExternalApps("");
                toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());
            }
        }
    };


    public ExternalLinksFragment() {
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_external_apps;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        appsListView = (RecyclerView) findViewById(R.id.listView_community_apps);
        label = (TextView) findViewById(R.id.textView_label);
        searchEditText = (FFEditText) findViewById(R.id.editText_search);
        searchBackImageView = (ImageView) findViewById(R.id.imageView_search_back);

        toolbar.setExtraButton(R.drawable.search, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEditText.setVisibility(View.VISIBLE);
                searchBackImageView.setVisibility(View.VISIBLE);

                S.showSoftKeyboard(getActivity(), searchEditText);
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                S.hideKeyboard(getActivity());
                // Skips the request when the text equals the last successful query, so pressing
                // the action twice on "gym" loads once; returning false leaves the action to the
                // field's default handling.
                if (!searchEditText.getText().toString().equals(lastSearchedValue))
                    getExternalApps(searchEditText.getText().toString());
                return false;
            }
        });

        searchBackImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloads the full list only when a filtered result is showing; if the last query
                // was already empty, the current list is kept.
                if (!lastSearchedValue.equals(""))
                    getExternalApps("");

                searchEditText.getText().clear();

                //hiding the search field and the back button
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);

                S.hideKeyboard(getActivity());
            }
        });

        // The adapter is built over externalAppsList before the first load, so later in-place
        // changes reach it through notifyDataSetChanged.
        appsListAdapter = new EntitiesAdapter(mContext, externalAppsList, true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        appsListView.setLayoutManager(layoutManager);
        appsListView.setAdapter(appsListAdapter);
        getExternalApps("");

        toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());

        // Registered after the view is built and unregistered in onDestroy, which pairs each
        // registration with one removal.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver,
                new IntentFilter("mobi.ixtevan.getray.fetch_features"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //unregistering local broadcast receiver
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }

    private void getExternalApps(final String valueSearch) {
        // The list, label and lastSearchedValue change only inside onSuccessful, so they always
        // reflect the last request that succeeded.
        Petition.getExternalApps(mContext, valueSearch).setPetitionListener(new PetitionListener(getActivity()) {
            @Override
            public void onSuccessful(Object resHandler, boolean isCache) {
                ExternalAppsHandler res = (ExternalAppsHandler) resHandler;
                externalAppsList.clear();
                externalAppsList.addAll(res.getExternalApps());
                appsListAdapter.notifyDataSetChanged();

                // Picks the empty-state text: a query such as "xyz" with no matches shows
                // no_results_found, and an empty query with no items shows no_items_available.
                if (externalAppsList.size() > 0) {
                    label.setVisibility(View.GONE);
                } else {
                    if (valueSearch.length() > 0) { // no results found
                        label.setVisibility(View.VISIBLE);
                        label.setText(getResources().getString(R.string.no_results_found));
                    } else { // no data at all
                        label.setVisibility(View.VISIBLE);
                        label.setText(getResources().getString(R.string.no_items_available));
                    }
                }

                // Stored after the UI update, so the editor and back-arrow checks compare against
                // the query whose results are on screen.
                lastSearchedValue = valueSearch;
            }
        }).run();
        appsListAdapter.notifyDataSetChanged();
    }

    @Override
    public String getGANAme() {
        return "External Links";
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        String title = Feature.getDisplayNameByName("external_links");
        boolean isClipped = true;
        return new ToolbarConfig(title, RayToolbar.Type.SUB, isClipped);
    }
}
