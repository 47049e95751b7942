/*
 * Shows a searchable list of mentor entities in a RecyclerView, loaded through
 * Petition.getEntities with the type "mentor". GUI wires a toolbar search button that reveals a
 * search field and a back icon, then triggers the first unfiltered load. getMentors refills the
 * shared entities list in place, and the adapter built over that same list redraws on
 * notifyDataSetChanged. lastSearchedValue holds the term whose results are on screen, and both the
 * search action and the back icon compare against it to skip a request that would repeat it.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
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

public class MentorsFragment extends RayBaseFragment {
    private RecyclerView mentorsList;
    private MentorsAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private TextView label;
    /**
     * This is the list object handed to MentorsAdapter, so getMentors clears and refills it rather
     * than assigning a new list.
     */
    private ArrayList<Entity> entities = new ArrayList<>();
    private FFEditText searchEditText;
    private ImageView searchBackImageView;
    /**
     * Starts as "" to match the initial unfiltered load, and changes only when a response
     * succeeds, so a failed request leaves the old term in place and the same term can be tried
     * again.
     */
    private String lastSearchedValue = "";

    @Override
    public void GUI(Bundle b) {
        super.GUI(b);
        mentorsList = (RecyclerView) findViewById(R.id.mentors_list);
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
                // Example: after results for "ana" arrive, pressing the action key again with
                // "ana" only hides the keyboard, while any edit to the text sends a new request.
                if (!searchEditText.getText().toString().equals(lastSearchedValue)) {
                    getMentors(searchEditText.getText().toString());
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the full list only when a filter is active, because after a "" search
                // the unfiltered list is already shown.
                if (!lastSearchedValue.equals("")) {
                    getMentors("");
                }
                // Clearing the text makes the next opening of the search field start empty.
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);
                S.hideKeyboard(getActivity());
            }
        });

        mLayoutManager = new LinearLayoutManager(mContext);
        mentorsList.setLayoutManager(mLayoutManager);

        mAdapter = new MentorsAdapter(mContext, entities, getString(R.string.mentors));
        mentorsList.setAdapter(mAdapter);
        mentorsList.setNestedScrollingEnabled(false);
        // The adapter is attached first because the success callback calls
        // mAdapter.notifyDataSetChanged.
        getMentors("");
        toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());
    }

    private void getMentors(final String valueSearch) {
        // The request is built, given its listener, and only then started with run().
        Petition.getEntities(mContext, "mentor", valueSearch).setPetitionListener(new PetitionListener(getActivity()) {
            @Override
            public void onSuccessful(Object response, boolean fromCache) {
                // Clearing before addAll makes each response replace the previous results instead
                // of appending to them.
                entities.clear();
                EntitiesHandler entitiesHandler = (EntitiesHandler) response;
                entities.addAll(entitiesHandler.getEntities());
                mAdapter.notifyDataSetChanged();
                // The label is hidden when any entity came back. Otherwise it shows the no-results
                // text, whether or not a search term was given.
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
                // Recorded last, so the term is stored only once its results have been put on
                // screen.
                lastSearchedValue = valueSearch;
            }
        }).run();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // The title is the display name of the "mentor_profiles" feature, the same key
        // MoreFragment admits into its feature list.
        return new
                ToolbarConfig(Feature.getDisplayNameByName("mentor_profiles"),
                RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle bundle) {
        return R.layout.fragment_mentors;
    }

    @Override
    public String getGANAme() {
        return "Mentors";
    }
}
