/*
 * Shows a searchable list of class entities, requested from Petition.getEntities with the type
 * "class" and rendered by a MentorsAdapter over the shared entities list. GUI hides the upper tab
 * bar and sets up the toolbar search button, the search field and its back arrow, then starts an
 * unfiltered load. getMentors refills the list in place on success and sets the empty-state label.
 * It also records the query in lastSearchedValue, which the search handlers use to skip repeated
 * loads.
 */
package mobi.ixtevan.raylibrary.fragment;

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

public class FitnessClassesFragment extends RayBaseFragment {

    /**
     * Tab bar from the shared mentors layout; GUI hides it because this screen shows a single
     * list.
     */
    protected LinearLayout upperTabLayout;
    private RecyclerView mentorsList;
    private MentorsAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private TextView label;
    private FFEditText searchEditText;
    private ImageView searchBackImageView;
    private String lastSearchedValue = "";

    /**
     * The single list instance given to the adapter, cleared and refilled on each successful load.
     */
    private ArrayList<Entity> entities = new ArrayList<>();

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_mentors;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        upperTabLayout = (LinearLayout) findViewById(R.id.layout_upper_tab);
        upperTabLayout.setVisibility(View.GONE);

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
                // Reloads only when the text differs from the last successful query; returning
                // false leaves the action to the field's default handling.
                if (!searchEditText.getText().toString().equals(lastSearchedValue))
                    getMentors(searchEditText.getText().toString());
                return false;
            }
        });

        searchBackImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow reloads the full list only while a filter is active, then clears
                // and hides the search UI.
                if (!lastSearchedValue.equals(""))
                    getMentors("");

                searchEditText.getText().clear();

                //hiding the search field and the back button
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);

                S.hideKeyboard(getActivity());
            }
        });

        mLayoutManager = new LinearLayoutManager(mContext);
        mentorsList.setLayoutManager(mLayoutManager);
        mAdapter = new MentorsAdapter(mContext, entities, getString(R.string.fitness_classes));
        mentorsList.setAdapter(mAdapter);
        mentorsList.setNestedScrollingEnabled(false);

        getMentors("");

        toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());
    }

    private void getMentors(final String valueSearch) {
        // Requests entities of type "class" matching valueSearch; the initial load and the back
        // arrow pass an empty string.
        Petition.getEntities(mContext, "class", valueSearch).setPetitionListener(new PetitionListener(getActivity()) {
            @Override
            public void onSuccessful(Object resHandler, boolean isCache) {
                entities.clear();

                EntitiesHandler res = (EntitiesHandler) resHandler;
                entities.addAll(res.getEntities());

                mAdapter.notifyDataSetChanged();

                // Any empty result shows no_results_found, whether the query was "" or, for
                // example, "yoga".
                if (entities.size() > 0) {
                    label.setVisibility(View.GONE);
                } else {
                    if (valueSearch.length() > 0) { // no results found
                        label.setVisibility(View.VISIBLE);
                        label.setText(getResources().getString(R.string.no_results_found));
                    } else { // no data at all
                        label.setVisibility(View.VISIBLE);
                        label.setText(getResources().getString(R.string.no_results_found));
                    }
                }

                // Recorded only in onSuccessful, so a search whose response never reaches this
                // callback can be sent again with the same text.
                lastSearchedValue = valueSearch;
            }
        }).run();
    }

    @Override
    public String getGANAme() {
        return "Classes";
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        String title = Feature.getDisplayNameByName("classes");
        boolean isClipped = true;
        return new ToolbarConfig(title, RayToolbar.Type.SUB, isClipped);
    }
}
