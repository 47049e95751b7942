/*
 * Abstract base for a categories screen. It binds a tab strip to a ViewPager and adds a toolbar
 * search button that reveals a search field. It then calls three subclass hooks in a fixed order:
 * search setup, pager setup and upper-tab setup. Subclasses fill the shared protected views and
 * the categories list.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.Category;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public abstract class RayCategoriesActivity extends RayBaseActivity {
    protected FFTextView countTextView, upperTabTextView, labelTextView;
    protected LinearLayout upperTabLayout;
    protected SmartTabLayout categoriesTabLayout;
    protected ViewPager viewPager;
    protected FFEditText searchEditText;
    /**
     * Starts empty and is not filled here; subclasses populate it.
     */
    protected ArrayList<Category> categories = new ArrayList<>();
    protected ImageView searchBackImageView;
    protected String lastSearchedValue = "";

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_ray_categories;
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens even though the layout has a search
        // field; the keyboard is shown only from the search button.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        countTextView = findViewById(R.id.textView_count);
        upperTabLayout = findViewById(R.id.layout_upper_tab);
        upperTabTextView = findViewById(R.id.textView_upper_tab);
        labelTextView = findViewById(R.id.textView_label);
        categoriesTabLayout = findViewById(R.id.tabLayout_categories);
        viewPager = findViewById(R.id.viewpager);
        searchEditText = findViewById(R.id.editText_search);
        searchBackImageView = findViewById(R.id.imageView_search_back);

        // The tab strip is bound to the pager before setupViewPager runs, so subclasses configure
        // the pager after this binding.
        categoriesTabLayout.setViewPager(viewPager);
        toolbar.setExtraButton(R.drawable.search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setVisibility(View.VISIBLE);
                searchBackImageView.setVisibility(View.VISIBLE);
                S.showSoftKeyboard(RayCategoriesActivity.this, searchEditText);
            }
        });
        toolbar.setSeparatorVisibility(View.INVISIBLE);
        // The hooks run after every view field is assigned, so subclasses can use those fields
        // directly.
        setUpSearchView();
        setupViewPager(viewPager);
        setUpperTabLayout();
    }

    public abstract void setUpSearchView();

    public abstract void setupViewPager(ViewPager viewPager);

    public abstract void setUpperTabLayout();
}
