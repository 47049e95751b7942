/*
 * Shows dues grouped into categories as swipeable tabs, with a search box and two total rows.
 * postGUI links the tab strip to the pager, installs the search and toolbar listeners and makes
 * the first unfiltered request; onResume repeats that request when a preference flag asks for it.
 * Each request goes through getDuesCategories, whose success callback replaces the category list,
 * rebuilds the pager through setupViewPager, and updates tab visibility, the empty-state label and
 * both totals. The query of the last successful request is kept in lastSearchedValue so the search
 * listeners skip repeating it.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.CategoriesViewPagerAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.CategoriesHandler;
import mobi.ixtevan.raylibrary.object.Category;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public class DuesCategoriesFragment extends RayBaseFragment {

    private RelativeLayout totalDue;
    private RelativeLayout totalPaid;
    protected TabLayout categoriesTabLayout;
    protected ViewPager viewPager;
    private FFEditText searchEditText;
    private ImageView searchBackImageView;
    private FFTextView labelTextView;
    private FFTextView overdueTotalTextView;
    private FFTextView paidTotalTextView;
    private FFTextView currentTimeTextView;
    /**
     * Replaced as a whole by each successful response rather than appended to; setupViewPager
     * builds one page per entry.
     */
    protected ArrayList<Category> categories = new ArrayList<>();
    /**
     * Query of the most recent successful request, where "" means the unfiltered list is showing.
     * It is set only in the success callback, so after a failed search the same text can be
     * submitted again.
     */
    private String lastSearchedValue = "";

    @Override
    public int getContentView(Bundle inState) {
        return R.layout.fragment_dues_categories;
    }

    @Override
    public void GUI(Bundle inState) {
        super.GUI(inState);
        // postGUI and the request callbacks use these fields without null checks, so every id must
        // exist in fragment_dues_categories.
        totalDue = (RelativeLayout) findViewById(R.id.layout_total_due);
        totalPaid = (RelativeLayout) findViewById(R.id.layout_total_paid);
        categoriesTabLayout = (TabLayout) findViewById(R.id.tabLayout_categories);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        searchEditText = (FFEditText) findViewById(R.id.editText_search);
        overdueTotalTextView = (FFTextView) findViewById(R.id.textView_total_overdue);
        paidTotalTextView = (FFTextView) findViewById(R.id.textView_total_paid);
        labelTextView = (FFTextView) findViewById(R.id.textView_label);
        searchBackImageView = (ImageView) findViewById(R.id.imageView_search_back);
        currentTimeTextView = (FFTextView) findViewById(R.id.textView_current_time);
    }

    @Override
    public void postGUI(Bundle inState) {
        super.postGUI(inState);
        // Default empty-state text; it is replaced only when a search returns no categories.
        labelTextView.setText(mContext.getResources().getString(R.string.no_items_available));
        // The tab strip is linked again in setupViewPager after each new adapter, so the tabs
        // follow the adapter that each response installs.
        categoriesTabLayout.setupWithViewPager(viewPager);
        setSearchView();
        setToolbarView();
        // Date of when the screen was built, as an abbreviated month, the unpadded day and a
        // four-digit year; it is not refreshed on resume.
        currentTimeTextView.setText(S.utils.getFormattedTimeString(System.currentTimeMillis(), "MMM d, yyyy"));
        // An empty search value requests the unfiltered category list.
        getDuesCategories("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared whether or not it was set, so each setting triggers at most one
        // reload.
        if (S.prefs.getUpdateDues()) {
            getDuesCategories("");
        }
        S.prefs.setUpdateDues(false);
    }

    private void setSearchView() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                S.hideKeyboard(getActivity());
                // A request is sent only when the text differs from the last successful query;
                // submitting the same text twice sends one request once the first has succeeded.
                // Returning false leaves the editor action unconsumed.
                if (!searchEditText.getText().toString().equals(lastSearchedValue)) {
                    getDuesCategories(searchEditText.getText().toString());
                }
                return false;
            }
        });

        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads only when a filter is active; if lastSearchedValue is already "" the
                // unfiltered list is showing and no request is needed.
                if (!lastSearchedValue.equals("")) {
                    getDuesCategories("");
                }
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);
                S.hideKeyboard(getActivity());
            }
        });
    }

    private void setToolbarView() {
        Domain activeDomain = DomainManager.getActiveDomain();

        // The domain image button is added only when a domain is active, but the search button is
        // always added.
        if (activeDomain != null) {
            toolbar.setRightButton(activeDomain.getImgSmURL());
        }
        toolbar.setExtraButton(R.drawable.search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setVisibility(View.VISIBLE);
                searchBackImageView.setVisibility(View.VISIBLE);
                S.showSoftKeyboard(getActivity(), searchEditText);
            }
        });
    }

    private void getDuesCategories(final String valueSearch) {
        // The request is built, given its success callback and started in one chain; only
        // onSuccessful is overridden here.
        Petition.getDues(mContext, DomainManager.getActiveDomainId(), "2", valueSearch)
                .setPetitionListener(new PetitionListener(getActivity()) {
                    @Override
                    public void onSuccessful(Object object, boolean flush) {
                        CategoriesHandler categoriesHandler = (CategoriesHandler) object;
                        categories = categoriesHandler.getCategoriesArrayList();
                        setupViewPager(viewPager);
                        // The no-results text is used only for searches; an empty unfiltered
                        // response keeps the default label.
                        if (categories.size() == 0 && valueSearch.length() > 0) {
                            labelTextView.setText(getResources().getString(R.string.no_results_found));
                        }

                        // A single category hides the tab strip; zero or two or more categories
                        // show it.
                        if (categories.size() == 1) {
                            categoriesTabLayout.setVisibility(View.GONE);
                        } else {
                            categoriesTabLayout.setVisibility(View.VISIBLE);
                        }

                        lastSearchedValue = valueSearch;

                        // The currency name is both the prefix and the formatter argument, so each
                        // total reads as the name, a space, then the formatted amount.
                        String currency = categoriesHandler.getCurrency().getName();

                        Double overdue = categoriesHandler.getTotalUpcoming();
                        Double paid = categoriesHandler.getTotalPaid();

                        // A null total hides its row, while a zero total is still shown; the
                        // overdue row shows getTotalUpcoming.
                        if (overdue == null) {
                            totalDue.setVisibility(View.GONE);
                        } else {
                            String overdueTotal = currency + " " + S.prefs.getFormatterPrice(currency,overdue);
                            overdueTotalTextView.setText(overdueTotal);
                            totalDue.setVisibility(View.VISIBLE);
                        }

                        if (paid == null) {
                            totalPaid.setVisibility(View.GONE);
                        } else {
                            String paidTotal = currency + " " + S.prefs.getFormatterPrice(currency, paid);
                            paidTotalTextView.setText(paidTotal);
                            totalPaid.setVisibility(View.VISIBLE);
                        }

                    }
                }).run();
    }

    /**
     * Builds a new adapter on every call and reads the categories field, not a parameter. When the
     * response arrives after the fragment has left its activity, nothing is rebuilt and the old
     * pages stay.
     */
    public void setupViewPager(ViewPager viewPager) {

        FragmentManager fragmentManager = getActivity() != null ? getChildFragmentManager() : null;

        if (fragmentManager != null) {
            CategoriesViewPagerAdapter categoriesViewPagerAdapter = new CategoriesViewPagerAdapter(fragmentManager);

            // The loop variable shadows the field. Each category becomes a DuesFragment whose
            // arguments use the keys that DuesFragment.preGUI reads.
            for (Category categories : categories) {
                DuesFragment duesFragment = new DuesFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", categories.getTitle());
                bundle.putString("subtitle", categories.getSubtitle());
                // DuesFragment casts this value back to an ArrayList of Dues, so the items must
                // have that type.
                bundle.putSerializable("dues", categories.getItems());
                duesFragment.setArguments(bundle);
                categoriesViewPagerAdapter.addFrag(duesFragment, categories.getTitle());
            }

            viewPager.setAdapter(categoriesViewPagerAdapter);
            // Linked again so the tab titles come from the adapter just installed.
            categoriesTabLayout.setupWithViewPager(viewPager);
            categoriesViewPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // Toolbar title is the display name of the "dues" feature.
        return new ToolbarConfig(Feature.getDisplayNameByName("dues"), RayToolbar.Type.SUB, true);
    }

    @Override
    public String getGANAme() {
        // Fixed name "Dues" returned to the base class.
        return "Dues";
    }
}
