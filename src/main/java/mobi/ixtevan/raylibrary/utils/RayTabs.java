/*
 * Builds a row of equally weighted tabs from a list of names and shows the clicked one as
 * selected. Each tab gets the view id FIRST_TAB_ID plus its index, and both the click handler and
 * selectTab find tabs by that id, so drawTabs must run before either. A click clears the selection
 * and sets grey text on every tab, marks the clicked tab with white text, then reports its index
 * to the listener if one is set.
 */
package mobi.ixtevan.raylibrary.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFRelativeLayout;

public class RayTabs extends LinearLayout
{
    LinearLayout      tabsContainer;
    int               tabCount;
    OnTabClickListener listener;
    private FFImageView overlay;
    private FFRelativeLayout mainRl;
    /**
     * Base of the tab ids: tab i gets 542 + i, so the tab at index 2 is found with id 544.
     */
    private static final int FIRST_TAB_ID = 542;
    private TextView textView;

    public RayTabs(Context context)
    {
        super(context);
        inflate(context);
    }

    public RayTabs(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflate(context);
    }

    /**
     * Both constructors call this to attach layout_ray_tabs to this view and keep references to
     * its views; drawTabs adds every tab to tabsContainer.
     */
    private void inflate(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.layout_ray_tabs, this);

        tabsContainer = (LinearLayout)findViewById(R.id.tabs_container);
        mainRl = (FFRelativeLayout)findViewById(R.id.main_rl);
        overlay = (FFImageView)findViewById(R.id.overlay);
    }

    /**
     * Selects a tab by performing a click on it, so the same handler and listener run as for a
     * user tap, with sound turned off for that click only. The number must be between 0 and
     * tabCount-1 of the last drawTabs call, or findViewById returns null.
     */
    public void selectTab(int number)
    {
        int id = FIRST_TAB_ID+ number;
        findViewById(id).setSoundEffectsEnabled(false);
        findViewById(id).performClick();
        findViewById(id).setSoundEffectsEnabled(true);

    }


    public void setOnTabClickListener(OnTabClickListener listener)
    {
        this.listener = listener;
    }

    public void drawTabs(ArrayList<String> tabNames)
    {
        // The weight sum equals the tab count and each tab gets weight 1, so three tabs each take
        // a third of the space left after the fixed-width dividers.
        tabCount = tabNames.size();
        tabsContainer.setWeightSum(tabCount);

        for (int i = 0; i < tabCount; i++)
        {
            // Copy of i that the click handler reports to the listener.
            final int index = i;
            RayTab tab = new RayTab(getContext());
            tab.setId(FIRST_TAB_ID+ i);
            tab.drawTab(tabNames.get(i));
            LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.f);
            int left = 0;
            // With one tab this first-tab branch wins because it is tested first. Later tabs get a
            // left margin computed by S.utils.dipToPixels from -1, plus the last or middle
            // background.
            if (i == 0 )
            {
                tab.setTabBackground(getResources().getDrawable(R.drawable.tab1_background_color));
                tab.setLayoutParams(params);

            }
            else if (i == tabCount-1)
            {
                left = S.utils.dipToPixels(getContext(), -1);
                tab.setTabBackground(getResources().getDrawable(R.drawable.tab3_background_color));
                params.setMargins(left, 0, 0, 0);
                tab.setLayoutParams(params);
            }
            else
            {
                left = S.utils.dipToPixels(getContext(), -1);
                tab.setTabBackground(getResources().getDrawable(R.drawable.tab2_background_color));
                params.setMargins(left, 0, 0, 0);
                tab.setLayoutParams(params);
            }

            tab.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Resets every tab, the clicked one included, before selecting it; the
                    // textView field serves as scratch for each tab's R.id.tab label.
                    for (int i1 = 0; i1 < tabCount; i1++)
                    {
                        findViewById(FIRST_TAB_ID+ i1).setSelected(false);
                        textView = (TextView)findViewById(FIRST_TAB_ID+ i1).findViewById(R.id.tab);
                        textView.setTextColor(getResources().getColor(R.color.color_4a4a4a));

                    }
                    view.setSelected(true);
                    textView = (TextView)view.findViewById(R.id.tab);
                    textView.setTextColor(getResources().getColor(R.color.colorWhite));
                    if (listener != null)
                    {
                        listener.onTabClicked(index);
                    }
                }
            });
            tabsContainer.addView(tab);

            // A 2-pixel divider goes only between tabs, so n tabs get n-1 dividers; dividers get
            // no id, so the id lookups reach tabs only.
            if (i != tabCount - 1)
            {
                View view = new View(getContext());
                LayoutParams lineParams = new LinearLayout.LayoutParams(2, LayoutParams.MATCH_PARENT);
                view.setLayoutParams(lineParams);
                view.setBackgroundColor(getResources().getColor(R.color.color_4a4a4a));
                tabsContainer.addView(view);
            }
        }


    }
}
