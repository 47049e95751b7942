/*
 * Feeds a ViewPager five emoji category pages, each an EmojiGridView over a StaticEmojiAdapter
 * built from one EmojiUnicodes array. The pages are built once in the constructor and kept for the
 * adapter's whole life. instantiateItem and destroyItem only attach and detach them. The count and
 * titles come from EmojiLayout.SECTIONS, so the page at index i is labelled SECTIONS[i].
 */
package mobi.ixtevan.raylibrary.emoji.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.emoji.constants.EmojiLayout;
import mobi.ixtevan.raylibrary.emoji.constants.EmojiUnicodes;
import mobi.ixtevan.raylibrary.emoji.view.EmojiGridView;

public class EmojiPagerAdapter extends PagerAdapter {

    private ViewPager pager;
    private ArrayList<View> pages;


    public EmojiPagerAdapter(EditText editText, ViewPager pager) {

        super();

        this.pager = pager;

        pages = new ArrayList<>();
        // The order of these adds fixes the page indices: people 0, things 1, nature 2, trans 3,
        // other 4.
        pages.add(new EmojiGridView(editText.getContext(),
                new StaticEmojiAdapter(editText, EmojiUnicodes.peopleEmojiTexts)));
        pages.add(new EmojiGridView(editText.getContext(),
                new StaticEmojiAdapter(editText, EmojiUnicodes.thingsEmojiTexts)));
        pages.add(new EmojiGridView(editText.getContext(),
                new StaticEmojiAdapter(editText, EmojiUnicodes.natureEmojiTexts)));
        pages.add(new EmojiGridView(editText.getContext(),
                new StaticEmojiAdapter(editText, EmojiUnicodes.transEmojiTexts)));
        pages.add(new EmojiGridView(editText.getContext(),
                new StaticEmojiAdapter(editText, EmojiUnicodes.otherEmojiTexts)));
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {

        // Adds to the stored pager at the given index rather than to the container. The view
        // itself is returned as the page key.
        pager.addView(pages.get(position), position, 0);
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The view stays in pages, so a later instantiateItem for this position reattaches the
        // same grid.
        pager.removeView(pages.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return EmojiLayout.SECTIONS[position];
    }

    @Override
    public int getCount() {
        return EmojiLayout.SECTIONS.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself as its key.
        return view == object;
    }

}
