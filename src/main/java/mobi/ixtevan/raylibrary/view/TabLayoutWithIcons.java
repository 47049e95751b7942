/*
 * A tab bar that gives a tab a custom view when the tab's text matches a section title in Pager.
 * addTab finds the text's position in SECTIONS_TITLE and uses the layout resource at that same
 * position in SECTIONS_ICONS, so the two arrays must line up.
 */
package mobi.ixtevan.raylibrary.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

import mobi.ixtevan.raylibrary.adapter.Pager;

public class TabLayoutWithIcons extends TabLayout {

    public TabLayoutWithIcons(Context context) {
        super(context);
    }

    public TabLayoutWithIcons(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TabLayoutWithIcons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addTab(Tab tab, boolean setSelected) {

        CharSequence title = tab.getText();

        if (title != null) {
            // indexOf compares with equals, so the text must match exactly; a tab with no text or
            // an unknown title is added unchanged.
            List<?> arrayList = Arrays.asList(Pager.SECTIONS_TITLE);
            int position = arrayList.indexOf(title);

            if (position != -1) {
                int icon = Pager.SECTIONS_ICONS[position];
                // setCustomView with an int takes a layout resource id.
                tab.setCustomView(icon);
            }
        }

        super.addTab(tab, setSelected);
    }
}
