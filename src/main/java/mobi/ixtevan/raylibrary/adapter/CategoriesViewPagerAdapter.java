/*
 * Serves pager fragments from two parallel lists that addFrag fills together. The fragment and the
 * title at the same index always belong to the same page.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter of the category tabs of a feature: one fragment per category, titled with the
 * category name.
 */
public class CategoriesViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * fragments and titles grow only through addFrag, so their sizes stay equal and getCount can
     * be taken from fragments alone.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public CategoriesViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * addFrag does not call notifyDataSetChanged, so pages added after the adapter is set on a
     * ViewPager appear only when the caller makes that call.
     */
    public void addFrag(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
