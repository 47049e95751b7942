package mobi.ixtevan.raylibrary.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Pager adapter of a fixed set of titled tabs.
 */
public class TabAdapter extends CategoriesViewPagerAdapter {

    public TabAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment, String title) {
        addFrag(fragment, title);
    }
}
