package mobi.ixtevan.raylibrary.section;

import android.support.v4.app.Fragment;

/**
 * One page of the main pager: a fragment and its tab title
 */
public class Section {

    private final Fragment fragment;
    private final String title;

    public Section(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }
}
