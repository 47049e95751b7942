/*
 * Shows event categories as pager pages on top of the inherited RayCategoriesFragment screen, with
 * a search box, an item count and a header row that opens MyEventsActivity. GUI hides the
 * inherited main list and sets the domain image and default label, and postGUI makes the first
 * unfiltered request. getEventsCategories replaces the category list and picks one of three
 * states: error label, a single page without tabs, or tabbed pages, where the last two rebuild the
 * pager. The search listener compares against the inherited lastSearchedValue to avoid repeating
 * the current query.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.MyEventsActivity;
import mobi.ixtevan.raylibrary.adapter.CategoriesViewPagerAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.CategoriesHandler;
import mobi.ixtevan.raylibrary.object.Category;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

import org.json.JSONException;

public class EventsCategoriesFragment extends RayCategoriesFragment {

    /**
     * Replaced by a new adapter on every rebuild.
     */
    public CategoriesViewPagerAdapter categoriesViewPagerAdapter;
    /**
     * Replaced by each successful response; setupViewPager reads it.
     */
    private ArrayList<Category> categories = new ArrayList<>();


    @Override
    public void GUI(Bundle inState) {
        super.GUI(inState);

        toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());
        labelTextView.setText(getContext().getResources().getString(R.string.no_items_available));

        // Content is shown through the pager, so the inherited list stays hidden.
        mainListRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void postGUI(Bundle inState) {
        super.postGUI(inState);
        getEventsCategories("");
        // Panning keeps the focused search box visible without resizing the layout; the mode is
        // set on the host activity's window, so it also applies to the activity's other content.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    @Override
    public void setupViewPager(ViewPager viewPager) {
        // Skips the rebuild when the response arrives after the fragment has left its activity.
        FragmentManager fragmentManager = getActivity() != null ? getChildFragmentManager() : null;
        if (fragmentManager != null) {
            categoriesViewPagerAdapter = new CategoriesViewPagerAdapter(fragmentManager);

            // An empty list leaves the previous adapter in place; the callers in this class only
            // reach here with at least one category.
            if (categories.size() != 0) {
                for (Category categories : categories) {
                    EventsFragment eventsFragment = new EventsFragment();
                    Bundle bundle = new Bundle();
                    // Only the items go into the arguments, under the key EventsFragment reads;
                    // the title becomes the tab label.
                    bundle.putSerializable("events", categories.getItems());
                    eventsFragment.setArguments(bundle);
                    categoriesViewPagerAdapter.addFrag(eventsFragment, categories.getTitle());
                }
                viewPager.setAdapter(categoriesViewPagerAdapter);
                categoriesTabLayout.setViewPager(viewPager);
                categoriesViewPagerAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void setUpperTabLayout() {
        toolbar.setSeparatorVisibility(View.GONE);
        // The upper tab acts as a link to the user's own events.
        upperTabTextView.setText(getResources().getString(R.string.my_events));

        upperTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                // Context is null once the fragment is detached; returning early avoids building
                // an Intent without one.
                if (context == null) {
                    return;
                }
                startActivity(new Intent(context, MyEventsActivity.class));
            }
        });
    }

    @Override
    protected void setUpSearchView() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                S.hideKeyboard(getActivity());
                // The first branch fires for key events other than ACTION_DOWN, so a hardware key
                // sends one request on release rather than two; the second fires for the
                // keyboard's search action whatever the event. Both require the text to differ
                // from the last successful query.
                if (!searchEditText.getText().toString().equals(lastSearchedValue) && keyEvent != null &&
                        keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    getEventsCategories(searchEditText.getText().toString());
                } else if (!searchEditText.getText().toString().equals(lastSearchedValue) && i == EditorInfo.IME_ACTION_SEARCH) {
                    getEventsCategories(searchEditText.getText().toString());
                }
                return false;
            }
        });

        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads only when a filter is active, otherwise the unfiltered list is already
                // showing.
                if (!lastSearchedValue.equals("")) {
                    getEventsCategories("");
                }
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);
                S.hideKeyboard(getActivity());
            }
        });
    }


    private void getEventsCategories(final String valueSearch) {
        // The user profile id is turned into a string by concatenating it with "".
        Petition.getEventsCategories(getContext(), DomainManager.getActiveDomainId(), S.prefs.getUserProfile().getId() + "", valueSearch)
                .setPetitionListener(new PetitionListener(getActivity()) {

                    @Override
                    public void onSuccessful(Object object, boolean flush) {
                        // The old list is emptied before the reference is replaced by the
                        // handler's list.
                        categories.clear();
                        CategoriesHandler categoriesHandler = (CategoriesHandler) object;
                        categories = categoriesHandler.getCategoriesArrayList();
                        if (valueSearch.length() > 0){
                            // && binds tighter than ||, so this means no categories, or exactly
                            // one category with no items; a search returning one empty category
                            // shows no-results.
                            if (categories.size() == 0 || categories.size() == 1 && categories.get(0).getItems().size() == 0) {
                                showErrorTextView(getResources().getString(R.string.no_results_found));
                            } else if (categories.size() == 1) {
                                hideCategoriesTab();
                            } else {
                                showCategoriesTab();
                            }
                        } else {
                            // Without a search, one category hides the tabs and rebuilds the pager
                            // first, then an empty item list puts the error label over it, since
                            // showErrorTextView hides the pager.
                            if (categories.size() == 0) {
                                showErrorTextView(getResources().getString(R.string.no_items_available));
                            } else if (categories.size() == 1) {
                                hideCategoriesTab();
                                if (categories.get(0).getItems().size() == 0) {
                                    showErrorTextView(getResources().getString(R.string.no_items_available));
                                }
                            } else {
                                showCategoriesTab();
                            }
                        }
                        // Recorded for every successful response, including ones that show an
                        // error label.
                        lastSearchedValue = valueSearch;

                        int count = 0;
                        try {
                            // Read from the raw response JSON; a JSONException leaves 0, so a
                            // count of 7 shows "(7)" and a missing count shows "(0)".
                            count = (int) categoriesHandler.response.get("count");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        countTextView.setText("(" + count + ")");

                    }
                }).run();

    }

    /**
     * Both this and hideCategoriesTab rebuild the pager; they differ only in whether the tab strip
     * is visible.
     */
    private void showCategoriesTab() {
        labelTextView.setVisibility(View.GONE);
        categoriesTabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        setupViewPager(viewPager);
    }

    private void hideCategoriesTab() {
        labelTextView.setVisibility(View.GONE);
        categoriesTabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        setupViewPager(viewPager);
    }

    private void showErrorTextView(String errorMessage) {
        // The adapter is left untouched, so the old pages stay in the hidden pager until the next
        // rebuild.
        viewPager.setVisibility(View.GONE);
        labelTextView.setVisibility(View.VISIBLE);
        categoriesTabLayout.setVisibility(View.GONE);
        labelTextView.setText(errorMessage);


    }



    @Override
    protected ToolbarConfig toolbarConfig() {
        // Toolbar title is the display name of the "events" feature.
        return new ToolbarConfig(Feature.getDisplayNameByName("events"), RayToolbar.Type.SUB, true);
    }

    @Override
    public String getGANAme() {
        // Fixed name "Events" returned to the base class.
        return "Events";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
