/*
 * Specializes RayCategoriesActivity to show event categories as swipeable tabs, one EventsFragment
 * per category, with the upper tab layout and the search views hidden. getEventsCategories
 * requests categories for the active domain and the current user, stores them in the inherited
 * categories field, and then builds the pager. The categories, viewPager, labelTextView,
 * categoriesTabLayout and lastSearchedValue members come from the parent class and are shared with
 * it.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.CategoriesViewPagerAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.CategoriesHandler;
import mobi.ixtevan.raylibrary.fragment.EventsFragment;
import mobi.ixtevan.raylibrary.object.Category;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

public class RequestsAdminActivity extends RayCategoriesActivity {


    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
    }

    // categories
    private void getEventsCategories(final String valueSearch) {

        Petition.getEventsCategories(mContext, DomainManager.getActiveDomainId(), "" + S.prefs.getUserProfile().getId(), valueSearch)
                .setPetitionListener(new PetitionListener(RequestsAdminActivity.this) {
                    @Override
                    public void onSuccessful(Object result, boolean cache) {
                        CategoriesHandler categoriesHandler = (CategoriesHandler) result;
                        // Replaces the inherited list as a whole, so setupViewPager below reads
                        // this response's categories.
                        categories = categoriesHandler.getCategoriesArrayList();

                        // There are three outcomes. With one or more categories, the pager is
                        // built. With none and a non-empty search term, a no-results label is
                        // shown. With none and an empty term, neither branch changes the screen.
                        if (categories.size() > 0) {
                            setupViewPager(viewPager);
                        } else if (valueSearch.length() > 0) {
                            labelTextView.setText(getResources().getString(R.string.no_results_found));
                        }
                        // With exactly one category there is nothing to switch between, so the tab
                        // strip is hidden. With zero it stays as it was.
                        if(categories.size() == 1)
                            categoriesTabLayout.setVisibility(View.GONE);
                        // Set only inside the success callback, so it holds the last search the
                        // server answered.
                        lastSearchedValue = valueSearch;
                    }
                }).run();
    }

    @Override
    public void setupViewPager(ViewPager viewPager) {
        if (getSupportFragmentManager() != null) {
            CategoriesViewPagerAdapter adapter = new CategoriesViewPagerAdapter(getSupportFragmentManager());

            for (Category category : categories) {
                Fragment fragment = new EventsFragment();
                Bundle params = new Bundle();
                // Each fragment gets its category's items as a serializable extra under "events".
                // One fragment is added per category, in list order, titled with the category
                // title.
                params.putSerializable("events", category.getItems());
                fragment.setArguments(params);
                adapter.addFrag(fragment, category.getTitle());
            }
            viewPager.setAdapter(adapter);
            // The tab strip is bound after the pager has its adapter, so the tabs take their
            // titles from the fragments just added.
            categoriesTabLayout.setViewPager(viewPager);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUpperTabLayout() {
        upperTabLayout.setVisibility(View.GONE);
    }

    @Override
    public void setUpSearchView() {
        searchEditText.setVisibility(View.GONE);
        searchBackImageView.setVisibility(View.GONE);
    }


    @Override
    protected ToolbarConfig toolbarConfig() {

        return new ToolbarConfig(getResources().getString(R.string.all_requests), RayToolbar.Type.SUB, true);
    }
}
