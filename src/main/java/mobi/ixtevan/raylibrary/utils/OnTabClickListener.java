package mobi.ixtevan.raylibrary.utils;

/**
 * Called by {@link RayTabs} when one of its tabs is clicked.
 */
public interface OnTabClickListener {

    void onTabClicked(int index);
}
