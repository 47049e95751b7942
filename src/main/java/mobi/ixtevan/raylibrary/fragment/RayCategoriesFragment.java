/*
 * Base screen for lists that have a search field, a category pager with tabs, an upper tab and a
 * count, all taken from one layout. GUI binds these views into protected fields and wires the
 * toolbar search button to reveal the field. It then calls setUpSearchView, setupViewPager and
 * setUpperTabLayout in that order, so subclasses can use every bound view inside those hooks.
 * lastSearchedValue starts as "", so subclasses compare against it with no null check.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.object.Category;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public abstract class RayCategoriesFragment extends RayBaseFragment {

    protected FFTextView labelTextView;
    protected ArrayList<Category> categories = new ArrayList<>();
    protected FFTextView countTextView;
    protected RecyclerView mainListRecyclerView;
    protected SmartTabLayout categoriesTabLayout;
    protected LinearLayout upperTabLayout;
    protected FFTextView upperTabTextView;
    protected ViewPager viewPager;
    protected FFEditText searchEditText;
    protected ImageView searchBackImageView;
    protected String lastSearchedValue = "";


    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // Hides any keyboard left open before the views are built.
        S.hideKeyboard(getActivity());
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        countTextView = (FFTextView) findViewById(R.id.textView_count);
        upperTabLayout = (LinearLayout) findViewById(R.id.layout_upper_tab);
        upperTabTextView = (FFTextView) findViewById(R.id.textView_upper_tab);
        labelTextView = (FFTextView) findViewById(R.id.textView_label);
        categoriesTabLayout = (SmartTabLayout) findViewById(R.id.tabLayout_categories);
        mainListRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_main_list);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        searchEditText = (FFEditText) findViewById(R.id.editText_search);
        searchBackImageView = (ImageView) findViewById(R.id.imageView_search_back);
        // The tab strip is linked to the pager before setupViewPager runs, so a subclass that
        // keeps the pager gets tabs tied to its pages.
        categoriesTabLayout.setViewPager(viewPager);


        // The search button only reveals the field and back button and opens the keyboard.
        // Fetching is left to the listeners that subclasses set in setUpSearchView.
        toolbar.setExtraButton(R.drawable.search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setVisibility(View.VISIBLE);
                searchBackImageView.setVisibility(View.VISIBLE);
                S.showSoftKeyboard(getActivity(), searchEditText);
            }
        });

        setUpSearchView();
        setupViewPager(viewPager);
        setUpperTabLayout();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is held only between attach and detach; code that runs after onDetach sees
        // null.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_ray_categories;
    }

    protected abstract void setUpSearchView();

    public abstract void setupViewPager(ViewPager viewPager);

    public abstract void setUpperTabLayout();
}
