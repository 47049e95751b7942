/*
 * Lists a feature's forms grouped by category in tabs, fetching them with
 * Petition.getFormsByCategories for the active domain and an optional search term. Each successful
 * response replaces the category list, the receiver flag, the upper tab text, the empty-state text
 * and the submitted-forms count. It then builds one FormsFragment page per category. The search
 * box and back arrow refetch only when the term differs from lastSearchedValue, which is updated
 * after each successful fetch. The upper tab opens MyFormsActivity; the count shown beside it is
 * saved to S.prefs and read back on resume.
 */
package mobi.ixtevan.raylibrary.features.forms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.adapter.CategoriesViewPagerAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.CategoriesHandler;
import mobi.ixtevan.raylibrary.fragment.RayCategoriesFragment;
import mobi.ixtevan.raylibrary.object.Category;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

public class FormsCategoriesFragment extends RayCategoriesFragment{

    private Feature feature;
    private boolean hasReceiver;
    private String upperText, noContentText;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // The arguments must hold "feature", because the fetch, the toolbar and the analytics name
        // all read it.
        this.feature = (Feature) getArguments().getSerializable("feature");
    }

    @Override
    public void GUI(Bundle savedInstanceState){
        super.GUI(savedInstanceState);
        toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());
    }

    @Override
    public String getGANAme(){
        // Calling this also saves the feature's display name to prefs.
        S.prefs.saveFeatureName(feature.getDisplayName());
        return "Forms List View - " + feature.getDisplayName();
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        // The first load uses an empty term, which asks for the unfiltered list.
        getFormsCategories("");
    }

    @Override
    protected void setUpSearchView() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                S.hideKeyboard(getActivity());

                // A fetch runs only when the text differs from the last successful term; pressing
                // search twice on "tax" sends one request. Returning false leaves the default
                // editor-action handling in place.
                if(!searchEditText.getText().toString().equals(lastSearchedValue))
                    getFormsCategories(searchEditText.getText().toString());

                return false;
            }
        });

        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refetches the full list only if a filter is in effect; when the last term is
                // already "", the shown list is unfiltered.
                if(!lastSearchedValue.equals("")){
                    getFormsCategories("");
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
        // A child fragment manager is requested only while attached to an activity; without one,
        // no pages are built.
        FragmentManager fragmentManager = null;
        if(getActivity() !=null)
            fragmentManager =getChildFragmentManager();

        if(fragmentManager!=null) {
            CategoriesViewPagerAdapter adapter = new CategoriesViewPagerAdapter(fragmentManager);

            // Builds one page per category. Each page gets the feature and the current hasReceiver
            // and upperText, which come from the latest response, plus that category's items as
            // its forms list.
            for (Category category : categories) {
                FormsFragment mf = new FormsFragment();
                Bundle args = new Bundle();
                args.putSerializable("feature", feature);
                args.putBoolean("has_receiver", hasReceiver);
                args.putString("upper_text", upperText);
                args.putSerializable("forms", category.getItems());
                mf.setArguments(args);
                adapter.addFrag(mf, category.getTitle());
            }

            viewPager.setAdapter(adapter);

            // The tab strip is bound after the adapter is set, so it gets one tab for each page
            // title.
            categoriesTabLayout.setViewPager(viewPager);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUpperTabLayout(){
        upperTabTextView.setText(upperText);

        // The listener reads feature, upperText and hasReceiver when it is clicked, not when it is
        // set, so it uses the values from the latest response.
        upperTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyFormsActivity.class);
                intent.putExtra("feature", feature);
                intent.putExtra("title", upperText);
                intent.putExtra("has_receiver", hasReceiver);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Re-reads the saved count from prefs on every resume; a saved 3 shows as "(3)".
        countTextView.setText(String.format("(%d)", S.prefs.getSubmitForms()));
    }

    //GETTING FORMS

    private void getFormsCategories(String searchTerm) {

        // The request carries the active domain id, the feature id and name, and the search term.
        // Only success is handled here, and run() sends it.
        Petition.getFormsByCategories(mContext,
                DomainManager.getActiveDomainId(), feature.getId(), feature.getName(), searchTerm)
                .setPetitionListener(new PetitionListener(getActivity()) {

                    @Override
                    public void onSuccessful(Object resp, boolean softUpdate) {

                        labelTextView.setVisibility(View.GONE);
                        categoriesTabLayout.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.VISIBLE);

                        // The old list is emptied and then replaced by the handler's list.
                        categories.clear();

                        CategoriesHandler ch = (CategoriesHandler) resp;
                        categories = ch.getCategoriesArrayList();

                        hasReceiver = ch.isHasReceiver();
                        upperText = ch.getNextViewTitle();
                        upperTabTextView.setText(upperText);
                        noContentText = ch.getNoContentText();

                        // A non-empty result builds the pager. An empty one shows the no-content
                        // text instead, and it does this the same way whether or not a term was
                        // searched.
                        if (categories.size() > 0)
                            setupViewPager(viewPager);
                        else
                            if(searchTerm.length()>0){
                                labelTextView.setText(noContentText);
                                labelTextView.setVisibility(View.VISIBLE);
                                viewPager.setVisibility(View.GONE);
                            }
                            else {
                                labelTextView.setText(noContentText);
                                labelTextView.setVisibility(View.VISIBLE);
                                viewPager.setVisibility(View.GONE);
                            }

                        // A single category hides the tab strip. If that category also has no
                        // items, the pager that was just built is hidden and the no-content text
                        // is shown. For example, one category with 0 forms shows the label.
                        if (categories.size() == 1){
                            categoriesTabLayout.setVisibility(View.GONE);

                            if(categories.get(0).getItems().size() == 0){
                                labelTextView.setText(noContentText);
                                labelTextView.setVisibility(View.VISIBLE);
                                viewPager.setVisibility(View.GONE);
                            }

                        }

                        // The term is recorded only on success, so after a failed request the same
                        // text can be submitted again and retried.
                        lastSearchedValue = searchTerm;

                        // The server count is saved for onResume and shown right away; a count of
                        // 5 becomes "(5)".
                        S.prefs.setSubmitForms(ch.getCount());
                        countTextView.setText(String.format("(%d)", ch.getCount()));
                    }

                }).run();

    }

    @Override
    protected ToolbarConfig toolbarConfig(){
        // The toolbar is titled with the feature's display name and uses the SUB type.
        return new ToolbarConfig(feature.getDisplayName(), RayToolbar.Type.SUB, true);
    }

}
