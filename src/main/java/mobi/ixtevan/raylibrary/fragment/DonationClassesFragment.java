/*
 * Lists donation entities in a RecyclerView through MentorsAdapter, with search and a header tab
 * that opens RecurringDonationsActivity. postGUI builds the adapter over the entities field once.
 * Each getDonations response clears and refills that same list and refreshes the adapter, then
 * updates the empty-state label and the count shown in the header tab. lastSearchedValue skips a
 * repeat fetch of the term just shown, and the search back arrow restores the unfiltered list only
 * when a filter is active.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.RecurringDonationsActivity;
import mobi.ixtevan.raylibrary.adapter.MentorsAdapter;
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
import mobi.ixtevan.ui.FFTextView;

public class DonationClassesFragment extends RayBaseFragment {
    //View
    private RecyclerView mentorsList;
    private TextView label;
    private FFEditText searchEditText;
    private ImageView searchBackImageView;

    //Tools
    private ArrayList<Entity> entities = new ArrayList<>();
    private MentorsAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private String lastSearchedValue = "";

    //Upper Tab
    private LinearLayout upperTabLayout;
    private FFTextView upperTabTextView;
    private FFTextView upperTabCountTextView;

    //Counters
    private int count = 0;

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        mentorsList = (RecyclerView) findViewById(R.id.mentors_list);
        label = (TextView)findViewById(R.id.textView_label);
        searchEditText = (FFEditText) findViewById(R.id.editText_search);
        searchBackImageView = (ImageView) findViewById(R.id.imageView_search_back);
        upperTabLayout = (LinearLayout) findViewById(R.id.layout_upper_tab);
        upperTabTextView = (FFTextView) findViewById(R.id.textView_upper_tab);
        upperTabCountTextView = (FFTextView) findViewById(R.id.textView_count);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // Runs before any fetch, so the tab first shows the initial count of 0.
        setUpperTabLayout();

        toolbar.setExtraButton(R.drawable.search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setVisibility(View.VISIBLE);
                searchBackImageView.setVisibility(View.VISIBLE);
                S.showSoftKeyboard(getActivity(), searchEditText);
            }
        });

        // Setup Search
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                //Search
                S.hideKeyboard(getActivity());
                // Repeating the last successful term only hides the keyboard.
                if (!searchEditText.getText().toString().equals(lastSearchedValue)) {
                    getDonations(searchEditText.getText().toString());
                }
                // Returning false leaves the editor action unconsumed, so the editor's default
                // handling still runs.
                return false;
            }
        });
        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refetches the full list only if a filter is active; the field is cleared and
                // hidden either way.
                if (!lastSearchedValue.equals("")) {
                    //Used as back button so set empty
                    getDonations("");
                }
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);
                S.hideKeyboard(getActivity());
            }
        });

        mLayoutManager = new LinearLayoutManager(mContext);
        mentorsList.setLayoutManager(mLayoutManager);
        // The button label passed to the adapter is the "donate" string resource.
        mAdapter = new MentorsAdapter(mContext, entities, getString(R.string.donate));
        mentorsList.setAdapter(mAdapter);
        // Turning nested scrolling off hands scrolling to the enclosing scrolling view.
        mentorsList.setNestedScrollingEnabled(false);

        // Initial unfiltered load, made once the adapter exists so the response can refresh it.
        getDonations("");
        toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());
    }

    private void getDonations(String valueSearch) {
        // Requests entities of type "donation" filtered by the search term; "" asks for the
        // unfiltered list.
        Petition.getEntities(mContext, "donation", valueSearch).setPetitionListener(new PetitionListener(getActivity()) {
            @Override
            public void onSuccessful(Object response, boolean fromCache) {
                // Clearing before refilling stops results from different searches from being
                // mixed.
                entities.clear();
                EntitiesHandler entitiesHandler = (EntitiesHandler) response;
                count = entitiesHandler.getCount();
                entities.addAll(entitiesHandler.getEntities());
                // The tab first shows the size of the returned list and is then set to the
                // handler's count at the end of this method.
                upperTabCountTextView.setText(String.format("(%d)", entities.size()));

                mAdapter.notifyDataSetChanged();
                // Any result hides the label; an empty result shows "no results found", with or
                // without a search term.
                if (entities.size() > 0) {
                    label.setVisibility(View.GONE);
                } else {
                    if (valueSearch.length() > 0) {
                        label.setVisibility(View.VISIBLE);
                        label.setText(getResources().getString(R.string.no_results_found));
                    } else {
                        label.setVisibility(View.VISIBLE);
                        label.setText(getResources().getString(R.string.no_results_found));
                    }
                }
                // Updated only on success, so a failed request can be retried with the same text.
                lastSearchedValue = valueSearch;
                upperTabCountTextView.setText(String.format("(%d)", count));
            }
        }).run();
    }

    /**
     * Hides the toolbar separator, since this tab sits directly under the toolbar.
     */
    public void setUpperTabLayout() {
        toolbar.setSeparatorVisibility(View.GONE);
        upperTabCountTextView.setText(String.format("(%d)", count));
        upperTabTextView.setText(getString(R.string.recurring_donations));
        upperTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, RecurringDonationsActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // The title is the display name looked up for the "donations" feature.
        return new ToolbarConfig(Feature.getDisplayNameByName("donations"), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_mentors;
    }

    @Override
    public String getGANAme() {
        return "Donation List";
    }
}
